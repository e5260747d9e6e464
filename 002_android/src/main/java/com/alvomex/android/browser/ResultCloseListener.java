/*
 * Dialog button handler that passes the result code fixed at construction to ctrl as its activity
 * result and then finishes ctrl.
 */
package com.alvomex.android.browser;

import android.content.DialogInterface;

final class ResultCloseListener implements DialogInterface.OnClickListener {
    private DlJmmContentViewCtrl ctrl;
    private final int resultCode;
    ResultCloseListener(DlJmmContentViewCtrl wrapper, int code) {
        ctrl = wrapper;
        resultCode=code;
    }
            
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Set before finish so that the result is what the calling activity receives.
        ctrl.setResult(resultCode);
        ctrl.finish();
    }               
}
