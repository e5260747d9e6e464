/*
 * Swaps the document canvas out for the title view, which takes focus, and turns on the activity's
 * progress bar. Only after the views are switched does it call ExeDocController.wakeWaiters.
 */
package com.alvomex.android.browser.exedoc;

import android.view.View;

final class ShowContentRunnable implements Runnable {
        private JmmAppContenActivity activity;
	ShowContentRunnable(JmmAppContenActivity activity) {
            this.activity = activity;
	}

	@Override
	public final void run() {

            activity.docLoader.canvas.setVisibility(View.GONE);
            activity.titleView.setVisibility(View.VISIBLE);
            activity.titleView.requestFocus();
            activity.setProgressBarVisibility(true);
            ExeDocController.wakeWaiters();
	}

}
