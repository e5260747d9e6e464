/*
 * Contract for an animated element: its view and active flag, a start and end frame range, player
 * children placed at given times, and its key times.
 */
package com.alvomex.android.browser.exedoc;

import android.view.View;

import com.alvomex.android.browser.players.AbstractPlayer;
import com.alvomex.android.browser.players.BasePlayer;

public interface AnimationTarget {
	public abstract View getView();
	public abstract boolean isActive();
	public abstract void setStartFrame(int frame);
	public abstract void setEndFrame(int frame);
	public abstract int getStartFrame();
	public abstract int getEndFrame();
	public void addChild(AbstractPlayer child);
	public void setChildAt(BasePlayer target, int time);
	public boolean hasChild(AbstractPlayer child);
	int[] getKeyTimes();
}
