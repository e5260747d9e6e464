package com.alvomex.android.browser.players;

import android.graphics.Bitmap;

/**
 * A Interface that enable a object to be notified when a resource is loaded
 *
 */
interface ResLoadedLis {
	/**
	 * Called with the bitmap once a resource finishes loading; Player's default ignores it.
	 */
	public void resourceLoaded(Bitmap vImg);
}
