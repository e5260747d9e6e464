/*
 * Callbacks for checking readiness, setting volume and passing a vector of items.
 */
package com.alvomex.android.browser.players;

import java.util.Vector;

public interface PlayerCallback {
	boolean isReady();

	void setVolume(float volume);

	void setItems(Vector items);
}
