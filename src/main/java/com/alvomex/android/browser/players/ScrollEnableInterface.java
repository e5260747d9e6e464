/*
 * Contract for scroll helpers that receive key and pointer events, and the scroll bar policy names
 * they recognise.
 */
package com.alvomex.android.browser.players;

public interface ScrollEnableInterface {

	public static final String SCROLL_BAR_AS_NEEDED = "AS_NEEDED";
	public static final String SCROLL_BAR_INVISIBLE = "INVISIBLE";
	public static final String SCROLL_BAR_INACTIVATED = "INACTIVATED";
	
	public abstract boolean keyPressed(int pKeyCode);
	
	public abstract boolean notifyPointerEvt(int pEvtCode, int pX, int pY);
}
