/*
 * Boots the activity's document: it creates the controller, initialises the document, posts the
 * first action and, after a one-second pause, dismisses the splash. If any step throws, the
 * activity is finished instead.
 */
package com.alvomex.android.browser.exedoc;

final class StartupRunnable implements Runnable {
        private JmmAppContenActivity activity;
	StartupRunnable(JmmAppContenActivity activity) {
            this.activity = activity;
	}

	@Override
	public final void run() {
		try {
                activity.docLoader = new ExeDocController(activity, null);
            activity.initDocument();
                activity.docLoader.postAction(0);
                try {
                    // The sleep blocks whichever thread runs this step. An interrupt is only
                    // logged, and dismissSplash still runs.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                activity.dismissSplash();
            } catch(Exception e) {
                e.printStackTrace();
                activity.finish();
            }
	}
}
