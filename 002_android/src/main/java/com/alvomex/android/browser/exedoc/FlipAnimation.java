/*
 * A view animation that turns its target around the Y axis through a perspective camera, moving
 * from fromDegrees to toDegrees while shifting along the camera's z axis. The camera is created in
 * initialize, so applyTransformation depends on initialize having run first.
 */
package com.alvomex.android.browser.exedoc;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class FlipAnimation extends Animation {

	private final float fromDegrees;
	private final float toDegrees;
	private final float pivotX;
	private final float pivotY;

	private Camera camera;
	private final float depth = 310;
	private final boolean reverse;

	public FlipAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY, boolean reverse) {

		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;

		this.pivotX = pivotX;
		this.pivotY = pivotY;
		
		this.reverse = reverse;
	}

	@Override
	public final void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation out) {

		final float fromDegrees = this.fromDegrees;
		// Linear in interpolatedTime, which the interpolator has already shaped; from 90 to 0 at
		// time 0.5 gives 45 degrees.
		float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
		
		final float pivotX = this.pivotX;
		final float pivotY = this.pivotY;
		final Camera camera = this.camera;
		final Matrix matrix = out.getMatrix();

		camera.save();
		
		// Depth shrinks from 310 to 0 normally and grows from 0 to 310 when reversed.
		if (reverse)
			camera.translate(0.0f, 0.0f, depth * interpolatedTime);
		else
			camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
			
		camera.rotateY(degrees);
			
		camera.getMatrix(matrix);
		camera.restore();
		
		// Moves the pivot to the origin before the camera transform and back after, so the turn
		// happens about (pivotX, pivotY).
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);
	}

}
