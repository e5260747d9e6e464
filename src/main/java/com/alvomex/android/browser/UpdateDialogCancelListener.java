/*
 * Negative-button handler for the update dialog; its click runs no code, so no download starts.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;

final class UpdateDialogCancelListener implements DialogInterface.OnClickListener {
    private JmmContentPropertiesViewCtrl ctrl;
    UpdateDialogCancelListener(JmmContentPropertiesViewCtrl target){
        ctrl = target;
    }
            
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        
    }    
}
