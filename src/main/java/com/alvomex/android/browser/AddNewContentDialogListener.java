/*
 * Dialog click handler bound to an AddNewContentViewCtrl; a click runs no code here beyond what
 * the dialog itself does.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;

final class AddNewContentDialogListener implements DialogInterface.OnClickListener {
    private AddNewContentViewCtrl ctrl;
    AddNewContentDialogListener(AddNewContentViewCtrl target) {
        ctrl = target;
    }
            
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        
    }               
}
