/*
 * Runnable that, when run, shows the dialog of ctrl whose id is the current status read from the
 * shared DocumentStore.
 */
package com.alvomex.android.browser;

import com.alvomex.android.browser.database.DocumentStore;

final class DownloadDialogPoster implements Runnable {
    private DlJmmContentViewCtrl ctrl;
    DownloadDialogPoster(DlJmmContentViewCtrl ctrlWrapper){
        ctrl = ctrlWrapper;
    }
            
	@Override
	public final void run() {
        ctrl.showDialog(DocumentStore.getInstance().getStatus());
	}
}
