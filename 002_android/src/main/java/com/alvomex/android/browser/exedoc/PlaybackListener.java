/*
 * Callbacks for playback progress, with minute and second flags, and for a change of the active
 * player.
 */
package com.alvomex.android.browser.exedoc;

import com.alvomex.android.browser.players.PasswordField;

public interface PlaybackListener {	
	public void onProgress(float value, boolean minutes, boolean seconds);
	public void onPlayerChanged(PasswordField player);
}
