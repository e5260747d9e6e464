/*
 * Delete button handler; it opens ctrl's dialog 4, the delete confirmation built in
 * onCreateDialog.
 */
package com.alvomex.android.browser;

import android.view.View;

final class DeleteButtonListener implements View.OnClickListener {
    private JmmContentPropertiesViewCtrl ctrl;
    DeleteButtonListener(JmmContentPropertiesViewCtrl target){
        ctrl = target;
    }
    
    @Override
    public final void onClick(View v) {
        ctrl.showDialog(4);
    }               
}
