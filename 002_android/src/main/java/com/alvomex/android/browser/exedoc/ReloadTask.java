/*
 * Refreshes the owning controller and then runs its rotation animation, printing any exception
 * instead of passing it on.
 */
package com.alvomex.android.browser.exedoc;

final class ReloadTask implements Runnable {
	
	private ExeDocController owner;

    ReloadTask(ExeDocController owner) {
    	this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            ExeDocController.refreshOwner(owner);
            owner.animateRotation(false, true);
        }
		catch (Exception e) {
			e.printStackTrace();
		}
    }
}
