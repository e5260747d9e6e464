/*
 * Contract for players that animate other actor elements: they take target elements, report
 * whether they run on timing, and apply progress as a fraction.
 */
package com.alvomex.android.browser.players;

import com.alvomex.android.browser.exedoc.ExeActorElem;

import java.util.Vector;

public interface IAnimatePlayer {
	public static final String FILL_REMOVE_VALUE = "remove";
	public static final String ADDITIVE_REPLACE_VALUE = "replace";
	public static final String ADDITIVE_SUM_VALUE = "sum";
	void setAnimatedPlayer(Vector<ExeActorElem> pActorElems);
	boolean isTimmingAni();
	void timingUpdate(float pFraction);
}
