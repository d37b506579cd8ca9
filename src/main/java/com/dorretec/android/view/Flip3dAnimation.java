/*
 * Rotates a view around the vertical axis through a fixed pivot point, moving from one angle to
 * another in proportion to the interpolated time.
 */
package com.dorretec.android.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Flip3dAnimation extends Animation {
	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	
	/**
	 * Created in initialize, so applyTransformation relies on initialize having run first.
	 */
	private Camera mCamera;
	
	public Flip3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		
		mCamera = new Camera();
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final float fromDegrees = mFromDegrees;
		// Linear blend of the two angles; going from 0 to 90 at interpolatedTime 0.5 gives 45
		// degrees.
		final float degrees = fromDegrees + (mToDegrees - fromDegrees) * interpolatedTime;
		
		final float centerX = mCenterX;
		final float centerY = mCenterY;
		
		final Camera camera = mCamera;
		
		final Matrix matrix = t.getMatrix();
		
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		
		// Moving the pivot to the origin before the rotation and back after it makes the turn
		// happen about (centerX, centerY) instead of the view's top-left corner.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
