/*
 * Negative-button handler for the play dialog; its click runs no code, so nothing is started.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;

final class PlayDialogCancelListener implements DialogInterface.OnClickListener {
    private JmmContentPropertiesViewCtrl ctrl;
    PlayDialogCancelListener(JmmContentPropertiesViewCtrl target){
        ctrl = target;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        
    }               
}
