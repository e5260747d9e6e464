/*
 * Contract for players that drive a set of target elements by a progress value.
 */
package com.alvomex.android.browser.players;

import java.util.Vector;

public interface ElementListener {
	public void setElements(Vector items);
	public void setProgress(float t);
	public boolean isDetached();
}
