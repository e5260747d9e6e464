/*
 * An Android view animation that rotates a view about the vertical axis through a pivot while
 * moving it along the camera's z axis. The Camera is created in initialize(), which the animation
 * framework calls before any transformation is applied.
 */
package com.alvomex.android.browser.exedoc;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class Rotate3dAnimation
extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float depthZ;
	private final boolean reverse;
	private Camera camera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = reverse;
	}

	public final void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		this.camera = new Camera();
	}

	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear interpolation of the angle: from 90 to 180 degrees at time 0.5 gives 135.
		float degrees = this.fromDegrees + (this.toDegrees - this.fromDegrees) * interpolatedTime;
		float centerX = this.centerX;
		float centerY = this.centerY;
		Camera camera = this.camera;
		Matrix matrix = t.getMatrix();
		// save() and restore() keep each frame's translation and rotation from accumulating on the
		// shared camera.
		camera.save();
		// If reverse is false, depth goes from depthZ to 0 (the view comes forward); if true, from 0
		// to depthZ.
		if (this.reverse) {
			camera.translate(0.0f, 0.0f, this.depthZ * interpolatedTime);
		} else {
			camera.translate(0.0f, 0.0f, this.depthZ * (1.0f - interpolatedTime));
		}
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Shifting the pivot to the origin before the camera matrix and back after it makes the
		// turn happen around (centerX, centerY) instead of the view's top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
