/*
 * Flips the content area between the document canvas and the content view with a half-second 3D
 * rotation about the centre of contentRoot. All work runs while holding the contentRoot lock, and
 * waiters are woken once the animation has started.
 */
package com.alvomex.android.browser.exedoc;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

final class ContentFlipRunnable implements Runnable {
	private JmmContenActivity activity;
	private final boolean toContent;
	private final boolean reverse;

	public ContentFlipRunnable(JmmContenActivity activity, boolean toContent, boolean reverse) {
		this.activity = activity;
		this.toContent = toContent;
		this.reverse = reverse;
	}

	public final void run() {
		synchronized (activity.contentRoot) {
			// The pivot is the centre of contentRoot, measured when the runnable runs. For
			// example, a 480x800 root pivots at (240, 400).
			float centerX = this.activity.contentRoot.getWidth() / 2.0f;
			float centerY = this.activity.contentRoot.getHeight() / 2.0f;
			float fromDegrees = 0.0f;
			float toDegrees = 0.0f;
			// Views are swapped before the animation starts, so the newly visible view is the one
			// that turns. Only the content view shows the progress bar.
			if (this.toContent) {
				this.activity.docController.canvas.setVisibility(View.GONE);
				this.activity.contentView.setVisibility(View.VISIBLE);
				this.activity.contentView.requestFocus();
				this.activity.setProgressBarVisibility(true);
				// Going to content turns from 90 to 180 degrees, or from -90 to -180 when
				// reversed. Going back turns from 90 or -90 to 0.
				if (this.reverse) {
					fromDegrees = -90.0f;
				    toDegrees = -180.0f;
				} else {
					fromDegrees = 90.0f;
				    toDegrees = 180.0f;
				}
			} else {
				this.activity.contentView.setVisibility(View.GONE);
				this.activity.docController.canvas.setVisibility(View.VISIBLE);
				this.activity.docController.canvas.requestFocus();
				this.activity.setProgressBarVisibility(false);
				if (this.reverse) {
					fromDegrees = -90.0f;
				    toDegrees = 0.0f;
				} else {
					fromDegrees = 90.0f;
				    toDegrees = 0.0f;
				}
			}
			Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees, toDegrees, centerX, centerY, false);
			rotation.setDuration(500L);
			// Fill-after keeps the final angle applied once the 500 ms animation ends.
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			this.activity.contentRoot.startAnimation(rotation);
			// Called inside the synchronized block, after the animation has been started.
			ExeDocController.wakeWaiters();
		}
	}
}
