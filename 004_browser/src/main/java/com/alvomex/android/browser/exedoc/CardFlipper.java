/*
 * Runnable that swaps between the document player view and the content view, then plays a
 * 90-degree 3D rotation of their shared root and wakes PlaybackHost waiters. Visibility, focus and
 * the progress bar change before the rotation starts, all while holding a lock on the root view.
 * It changes views, so it must run on the UI thread.
 */
package com.alvomex.android.browser.exedoc;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

final class CardFlipper implements Runnable {
	
	private JmmAppContenActivity activity;
	private final boolean toBack;
	private final boolean reverse;

	public CardFlipper(JmmAppContenActivity jmm, boolean theValue, boolean reverseDirection) {
		activity=jmm;
		toBack=theValue;
		reverse=reverseDirection;
	}

	public final void run() {
		synchronized(activity.contentRoot){
			// Find the center of the container
			float centerX = activity.contentRoot.getWidth() / 2.0f;
			float centerY = activity.contentRoot.getHeight() / 2.0f;	
			Rotate3dAnimation rotation;
			if(toBack){
				activity.docController.view.setVisibility(View.GONE);
				activity.contentView.setVisibility(View.VISIBLE);
				activity.contentView.requestFocus();
				activity.setProgressBarVisibility(true);
				if(reverse) rotation = new Rotate3dAnimation(-90, -180, centerX, centerY, false);
				else rotation = new Rotate3dAnimation(90, 180, centerX, centerY, false);
					
			}
			else {
				activity.contentView.setVisibility(View.GONE);
				activity.docController.view.setVisibility(View.VISIBLE);
				activity.docController.view.requestFocus();
				activity.setProgressBarVisibility(false);
				if(reverse) rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, false);
				else rotation = new Rotate3dAnimation(90, 0, centerX, centerY, false);
			}

			rotation.setDuration(500);
			// fillAfter keeps the final angle applied after the 500 ms rotation ends.
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			activity.contentRoot.startAnimation(rotation);	
			PlaybackHost.wakeWaiters();
		}
	}

}
