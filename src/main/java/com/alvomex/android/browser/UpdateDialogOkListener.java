/*
 * OK handler for the update dialog: it starts DlJmmContentViewCtrl with the content's url and
 * request code 0, so ctrl's onActivityResult reloads the details on RESULT_OK.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;
import android.content.Intent;

final class UpdateDialogOkListener implements DialogInterface.OnClickListener {
    private JmmContentPropertiesViewCtrl ctrl;
    UpdateDialogOkListener(JmmContentPropertiesViewCtrl target){
        ctrl = target;
    }
            
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent updateIntent = new Intent(ctrl, DlJmmContentViewCtrl.class);
        // Reads ctrl.content, so the details must have loaded before the dialog is confirmed.
        updateIntent.putExtra("com.alvomex.android.browser.database.jmmdoc.URL", ctrl.content.getUrl());
        ctrl.startActivityForResult(updateIntent, 0);
    }               
}
