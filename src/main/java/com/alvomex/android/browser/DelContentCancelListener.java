/*
 * Negative-button handler for the delete confirmation dialog; its click runs no code, so
 * selectedIds and the documents stay as they are.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;

final class DelContentCancelListener implements DialogInterface.OnClickListener {
    private DelJmmContentViewCtrl ctrl;
    DelContentCancelListener(DelJmmContentViewCtrl target) {
        ctrl = target;
    }
            
    @Override
    public final void onClick(DialogInterface dialog, int which) {
                   
    }   
               
}
