/*
 * Packs the start of a FlipAnimation on the activity's content container into a Runnable that can
 * be run later.
 */
package com.alvomex.android.browser.exedoc;

final class AnimationStarter implements Runnable {
	
	private JmmContenActivity activity;
    private final FlipAnimation animation;

    AnimationStarter(JmmContenActivity activity, FlipAnimation animation) {
    	this.activity  = activity;
        this.animation  = animation;
        
    }

    @Override
    public final void run() {
    	activity.contentContainer.startAnimation(animation);
    }
}
