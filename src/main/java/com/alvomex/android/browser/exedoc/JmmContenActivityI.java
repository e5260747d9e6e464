/*
 * Callbacks a document manager needs from its host activity, plus the id of the install-prompt
 * dialog.
 */
package com.alvomex.android.browser.exedoc;

import com.alvomex.android.browser.players.TxtInputPlayer;

public interface JmmContenActivityI {
	public static final int REQUIRE_TO_INSTALL_COLORDICT_DGID = 10001;
	
	String getAppPackage();
	void applyRotation(float start, float end, boolean p_btoWaiting, boolean p_bisBack);
	void activeEditText(TxtInputPlayer txtInputPlayer);
}
