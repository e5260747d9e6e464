/*
 * Listens for the end of a rotation animation and then posts a FlipRunnable, with its landscape
 * and reverse flags, to the activity's content container. The flip therefore runs later from that
 * view's message queue instead of inside the callback. The start and repeat callbacks do nothing.
 */
package com.alvomex.android.browser.exedoc;

import android.view.animation.Animation;

final class RotateListener implements Animation.AnimationListener
{
	private JmmAppContenActivity activity;
	
	private final boolean isLandscape;
	private final boolean isReverse;
	
	RotateListener(JmmAppContenActivity activity, boolean isLandscape, boolean isReverse)
	{
		this.activity 		= activity;
		this.isLandscape 	= isLandscape;
		this.isReverse   	= isReverse;
	}
	
	@Override
	public void onAnimationEnd(Animation animation)
	{
		this.activity.contentContainer.post(new FlipRunnable(this.activity, this.isLandscape, this.isReverse));
	}
	
	@Override
	public void onAnimationRepeat(Animation animation){}
	@Override
	public void onAnimationStart(Animation arg0){}

}
