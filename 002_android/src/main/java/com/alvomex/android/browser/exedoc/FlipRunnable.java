/*
 * Swaps the activity between its title view and its document view with a half-turn flip.
 * Visibility, focus and the progress bar change at once. It then starts a 500 ms decelerating
 * FlipAnimation on the content container and wakes the threads waiting in ExeDocController.
 */
package com.alvomex.android.browser.exedoc;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

final class FlipRunnable implements Runnable {
	
	private JmmAppContenActivity activity;
    private final boolean toBack;
    private final boolean reverse;

    public FlipRunnable(JmmAppContenActivity activity, boolean toBack, boolean reverse) {
    	
    	this.activity  = activity;
        this.toBack  = toBack;
        this.reverse = reverse;
    }

    @Override
    public final void run() {
        synchronized(activity.contentContainer) {
            // The container's centre is passed to FlipAnimation; a 480 by 800 container gives 240
            // and 400.
            float centerX = activity.contentContainer.getWidth()  / 2.0f;
            float centerY = activity.contentContainer.getHeight() / 2.0f;
            
            FlipAnimation flipAnim = null; 
            if ( toBack ) {
            	activity.docLoader.view.setVisibility(View.GONE);
            	activity.titleView.setVisibility(View.VISIBLE);
            	activity.titleView.requestFocus();
            	activity.setProgressBarVisibility(true);
            	// Going to the title view uses 90 and 180, and going back uses 90 and 0; reverse
            	// negates the values so the turn goes the other way.
            	if ( reverse )
                    flipAnim = new FlipAnimation(-90, -180, centerX, centerY, false);
            	else
                	flipAnim = new FlipAnimation(90, 180, centerX, centerY, false);
			}
            else {
            	activity.titleView.setVisibility(View.GONE);
            	activity.docLoader.view.setVisibility(View.VISIBLE);
            	activity.docLoader.view.requestFocus();
            	activity.setProgressBarVisibility(false);
            	
            	if ( reverse )
                    flipAnim = new FlipAnimation(-90, 0, centerX, centerY, false);
            	else
            		flipAnim = new FlipAnimation(90, 0, centerX, centerY, false);
            }
            flipAnim.setDuration( 500 );
            // Fill-after keeps the last frame once the animation ends.
            flipAnim.setFillAfter(true);

            DecelerateInterpolator di = new DecelerateInterpolator();
            flipAnim.setInterpolator( di );
            
            activity.contentContainer.startAnimation(flipAnim);
            ExeDocController.wakeWaiters();
        }

    }
}
