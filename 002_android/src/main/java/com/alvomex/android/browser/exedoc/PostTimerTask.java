package com.alvomex.android.browser.exedoc;

import java.util.TimerTask;

/**
 * Fires on the Timer thread and posts a RefreshTask to the document handler, so the refresh runs
 * on the handler's thread.
 */
final class PostTimerTask extends TimerTask {

	final BaseItem owner;

	/**
	 * Constructor
	 * 
	 * @param owner reference to refresh (post) task containing class
	 */
	PostTimerTask(BaseItem owner) {
		super();
		this.owner = owner;
	}
        
	/**
	 * Posts a refresh task to the document's handler.
	 */
	@Override
	public final void run() {
	    owner.doc.handler.post(new RefreshTask(this));
	}
}
