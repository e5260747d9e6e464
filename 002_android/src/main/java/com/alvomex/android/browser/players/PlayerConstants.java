/*
 * Exposes BasePlayer.enabled as a constant to implementing classes.
 */
package com.alvomex.android.browser.players;

public interface PlayerConstants {

	public static final boolean enabled = BasePlayer.enabled;

}
