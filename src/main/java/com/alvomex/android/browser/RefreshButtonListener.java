/*
 * Refresh button handler; it opens ctrl's dialog 3, which asks before starting the update
 * download.
 */
package com.alvomex.android.browser;

import android.view.View;

final class RefreshButtonListener implements View.OnClickListener {
    private JmmContentPropertiesViewCtrl ctrl;
    RefreshButtonListener(JmmContentPropertiesViewCtrl target){
        ctrl = target;
    }
    
    @Override
    public final void onClick(View v) {
        ctrl.showDialog(3);
    }               
}
