/*
 * Negative-button handler for the delete dialog; its click runs no code, so the document is kept.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;

final class DeleteDialogCancelListener implements DialogInterface.OnClickListener {
    private JmmContentPropertiesViewCtrl ctrl;
    DeleteDialogCancelListener(JmmContentPropertiesViewCtrl target){
        ctrl = target;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        
    }               
}
