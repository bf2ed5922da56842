/*
 * Builds a 3D matrix each frame with a Camera. initialize records the view's centre and creates
 * the camera. applyTransformation then interpolates the angle, applies the depth and the Y
 * rotation, and shifts the matrix so the turn pivots on the centre. The Animation framework calls
 * initialize before the first frame, so mCamera is never null in applyTransformation.
 */
package com.weldarix.tymarket.ui.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical centre line, from fromDegrees to toDegrees, at depthZ in front
 * of or behind the screen.
 */
public class Rotate3D_Y extends Animation {

	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mDepthZ;
	private float mCenterX;
	private float mCenterY;
	private Camera mCamera;

	public Rotate3D_Y(float fromDegrees, float toDegrees, float depthZ) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mDepthZ = depthZ;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCenterX = width / 2f;
		mCenterY = height / 2f;
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// The angle moves linearly between the two ends; for example, 0 to 90 degrees at
		// interpolatedTime 0.5 gives 45.
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		// save and restore keep the translate and rotate of one frame from adding up across
		// frames.
		mCamera.save();
		mCamera.translate(0f, 0f, mDepthZ);
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Rotate about the centre instead of the left edge.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
