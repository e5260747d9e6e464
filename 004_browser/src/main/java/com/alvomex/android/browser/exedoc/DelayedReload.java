/*
 * Runnable that resets the host's actors and then calls rotateScreen(false, true) on it, printing
 * any exception.
 */
package com.alvomex.android.browser.exedoc;

final class DelayedReload implements Runnable {
	private PlaybackHost owner;
	
	DelayedReload(PlaybackHost host){owner = host;}
	public final void run() {
		try{
			PlaybackHost.resetActors(owner);
			owner.rotateScreen(false, true);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
