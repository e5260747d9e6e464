/*
 * Negative-button handler for the add-to-favorites dialog; its click runs no code, so the
 * content's group is left unchanged.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;

final class AddDialogCancelListener implements DialogInterface.OnClickListener {
    private JmmContentPropertiesViewCtrl ctrl;
    AddDialogCancelListener(JmmContentPropertiesViewCtrl target){
        ctrl = target;
    }
            
    @Override
    public final void onClick(DialogInterface dialog, int which) {

    }               
}
