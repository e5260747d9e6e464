/*
 * Attribute keys that players look up on their model elements, plus Player's browser-mode flag.
 */
package com.alvomex.android.browser.players;

public interface PlayConstants {

	String TEXT_VALUE_ATTR = "TextValue";
	String MEDIA_SRC_ATTR = "FileName";
	String MEDIA_CONTENT_ATTR = "content";
	String TEXT_INPUT_VALUE_ATTR = "value";
	
	boolean IS_BROWSER_MODE=Player.IS_BROWSER_MODE;
	
}
