/*
 * Switches the activity between its title view and its content view and plays a flip on the
 * container, then wakes threads waiting on the controller. Showing the title hides the content,
 * shows the progress bar and turns from ±90 to ±180 degrees; showing content does the reverse and
 * turns from ±90 back to 0. The work runs while holding the container's lock.
 */
package com.alvomex.android.browser.exedoc;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

final class ViewFlipRunnable implements Runnable {

	private final boolean showingContent;
	private final boolean fromLeft;
	private JmmContenActivity activity;
	
	public ViewFlipRunnable(JmmContenActivity activity, boolean showingContent, boolean fromLeft) {
		this.activity = activity;
		this.showingContent = showingContent;
		this.fromLeft = fromLeft;
	}
	
	@Override
	public final void run() {
		synchronized (activity.contentContainer) {
			
			// The pivot is the container's center, so the flip turns about its middle.
			final float centerX = activity.contentContainer.getWidth() / 2.0f;
			final float centerY = activity.contentContainer.getHeight() / 2.0f;
			FlipAnimation rotation;
			if (showingContent) {
				activity.docLoader.contentView.setVisibility(View.GONE);
				activity.titleView.setVisibility (View.VISIBLE);
				activity.titleView.requestFocus();
				activity.setProgressBarVisibility(true);
				if (fromLeft) {
					// fromLeft selects the negative angle range, which mirrors the direction of
					// the turn.
					rotation = new FlipAnimation(-90, -180, centerX, centerY, false);
				} else {
					rotation = new FlipAnimation(90, 180, centerX, centerY, false);
				}
			} else {
				activity.titleView.setVisibility (View.GONE);
				activity.docLoader.contentView.setVisibility(View.VISIBLE);
				activity.docLoader.contentView.requestFocus();
				activity.setProgressBarVisibility(false);
				if (fromLeft) {
					rotation = new FlipAnimation(-90, 0, centerX, centerY, false);
				} else {
					rotation = new FlipAnimation(90, 0, centerX, centerY, false);
				}
			}
			
			// 500 ms with fill-after keeps the final rotation applied once the animation ends.
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			activity.contentContainer.startAnimation(rotation);
			
			ExeDocController.wakeWaiters();
		}
	}

	
}
