/*
 * Runnable that starts the held flip animation on the activity's content container whenever it is
 * run.
 */
package com.alvomex.android.browser.exedoc;

final class AnimationStarter2 implements Runnable {
	private final FlipAnimation animation;
        private JmmAppContenActivity activity;
	AnimationStarter2(JmmAppContenActivity activity, FlipAnimation animation) {            
            this.activity = activity;
	    this.animation = animation;
	}

	@Override
	public final void run() {

        activity.contentContainer.startAnimation(animation);
	}

}
