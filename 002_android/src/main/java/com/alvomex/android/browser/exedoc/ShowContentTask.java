/*
 * Switches the activity to its title view with the progress bar showing, with no animation, then
 * wakes the threads waiting in ExeDocController.
 */
package com.alvomex.android.browser.exedoc;

import android.view.View;

final class ShowContentTask implements Runnable {
	
	private JmmContenActivity activity;

    ShowContentTask(JmmContenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
		activity.docLoader.view.setVisibility(View.GONE);
    	activity.titleView.setVisibility(View.VISIBLE);
    	activity.titleView.requestFocus();
    	activity.setProgressBarVisibility(true);

    	ExeDocController.wakeWaiters();
    }
}
