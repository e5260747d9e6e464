/*
 * Negative-button handler for the remove-from-favorites dialog; its click runs no code, leaving
 * the content's group unchanged.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;

final class DelFavDialogCancelListener implements DialogInterface.OnClickListener {
    private JmmContentPropertiesViewCtrl ctrl;
    DelFavDialogCancelListener(JmmContentPropertiesViewCtrl target){
        ctrl = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        
    }               
}
