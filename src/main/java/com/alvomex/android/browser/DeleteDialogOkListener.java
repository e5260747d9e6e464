/*
 * Confirm button of dialog 4: it deletes the shown document from the store and closes the details
 * screen.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;

import com.alvomex.android.browser.database.JmmDocDatabaseMgr;

final class DeleteDialogOkListener implements DialogInterface.OnClickListener {
    private JmmContentPropertiesViewCtrl ctrl;
    DeleteDialogOkListener(JmmContentPropertiesViewCtrl target){
        ctrl = target;
    }
            
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Uses contentId rather than content, so the loaded details are not needed; the long id is
        // narrowed to int.
        JmmDocDatabaseMgr.sharedMgr().deleteJmmDoc((int)ctrl.contentId);
        // The screen closes right after deleting, since its document is gone.
        ctrl.finish();
    }               
}
