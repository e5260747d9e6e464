/*
 * Click handler that closes the delete screen by finishing ctrl, which deletes none of the
 * selected documents.
 */
package com.alvomex.android.browser;

import android.view.View;

final class DelContentCloseListener implements View.OnClickListener {
    private DelJmmContentViewCtrl ctrl;
    DelContentCloseListener(DelJmmContentViewCtrl target) {
        ctrl = target;
    }
            
    @Override
    public final void onClick(View v) {
        ctrl.finish();
    }               
}
