/*
 * Polls download progress from the shared DocumentStore and pushes it into ctrl's progress bar for
 * as long as ctrl.downloadFinished stays true. Between reads it waits on DocumentStore.lock for at
 * most 500 ms, so a new reading is taken either when the store notifies or when the timeout
 * passes. Once the download thread is gone, the url is null or the progress reads 999999, it hands
 * off to DlJmmContentViewCtrl.onDownloadFinished and stops.
 */
package com.alvomex.android.browser;

import com.alvomex.android.browser.database.DocumentStore;

final class DownloadWatcher implements Runnable {
    private DlJmmContentViewCtrl ctrl;
    DownloadWatcher(DlJmmContentViewCtrl ctrlWrapper) {
        ctrl = ctrlWrapper;
    }
    @Override
    public final void run() {
        int barProgressValue;
        while(ctrl.downloadFinished) {
            barProgressValue= DocumentStore.getInstance().getProgress();
            // The bar only moves while the thread is alive and the reading is not 999999, so a
            // final 999999 never reaches the bar.
            if(ctrl.progressBar != null  && ctrl.downloadThread!= null && ctrl.downloadThread.isAlive()  &&  ctrl.url != null   && barProgressValue != 999999) {
                 ctrl.progressBar.setProgress(barProgressValue);
            }
            System.out.println("-> mThreadWatcher BarprogressValue="+barProgressValue);
            if(ctrl.downloadThread != null && ctrl.downloadThread.isAlive() && ctrl.url != null  && barProgressValue != 999999) {
                try {
                    // Blocks until something notifies DocumentStore.lock or a short timeout passes.
                    // Each wake-up does one progress read.
                    synchronized(DocumentStore.lock){
                        System.out.println("->  Waiting mThreadWatcher BarprogressValue="+barProgressValue);
                        DocumentStore.lock.wait(500);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // Runs once, right before the loop exits; if downloadFinished turns false instead,
                // the loop ends without this call.
                DlJmmContentViewCtrl.onDownloadFinished(ctrl);
                break;
            }
        }
        System.out.println("->  End mThreadWatcher BarprogressValue="+DocumentStore.getInstance().getProgress());
    }
}
