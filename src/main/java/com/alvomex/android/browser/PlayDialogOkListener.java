/*
 * OK handler for the play dialog: it opens JmmContenActivity for ctrl.contentId, passed as a long
 * under the jmmdoc.ID extra, the same extra the content list uses when a row is tapped.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;
import android.content.Intent;

import com.alvomex.android.browser.exedoc.JmmContenActivity;

final class PlayDialogOkListener implements DialogInterface.OnClickListener {
    private JmmContentPropertiesViewCtrl ctrl;
    PlayDialogOkListener(JmmContentPropertiesViewCtrl target){
        ctrl = target;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(ctrl.getApplicationContext(), JmmContenActivity.class);
        i.putExtra("com.alvomex.android.browser.database.jmmdoc.ID", ctrl.contentId);
        ctrl.startActivity(i);
    }               
}
