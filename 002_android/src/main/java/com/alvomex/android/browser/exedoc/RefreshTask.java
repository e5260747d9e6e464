/*
 * Runnable that reaches the owner of its PostTimerTask and posts action 8 each time it runs.
 */
package com.alvomex.android.browser.exedoc;

final class RefreshTask implements Runnable {
	
	private PostTimerTask owner;
	
	RefreshTask(PostTimerTask owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		owner.owner.postAction(8);
	}
}
