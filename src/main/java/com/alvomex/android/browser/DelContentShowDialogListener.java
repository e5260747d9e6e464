/*
 * Opens ctrl's dialog 1 when selectedIds is empty and dialog 0 otherwise, so the dialog shown
 * depends on whether anything is selected.
 */
package com.alvomex.android.browser;

import android.view.View;

final class DelContentShowDialogListener implements View.OnClickListener {
    private DelJmmContentViewCtrl ctrl;
    DelContentShowDialogListener(DelJmmContentViewCtrl target){
        ctrl = target;
    }
    
    @Override
    public final void onClick(View v) {
        if(ctrl.selectedIds.isEmpty()) {
            ctrl.showDialog(1);
        } else {
           ctrl.showDialog(0);
        }
    }               
}
