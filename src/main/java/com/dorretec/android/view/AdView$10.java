package com.dorretec.android.view;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

class AdView$10 implements Runnable {
	final AdView adView;

	AdView$10(AdView adView) {
		this.adView = adView;
	}

		/**
		 * Swaps which of the two image views is on top, then flips the newly shown one in from -90
		 * to 0 degrees about image1's center.
		 */
		@Override
		public void run() {
			float centerX = (float) adView.image1.getWidth() / 2.0f;
			float centerY = (float) adView.image1.getHeight() / 2.0f;
			Flip3dAnimation rotation = null;
			if (adView.isFirstImage)
			{
				if (adView.mrelayout2 != null) {
					adView.mrelayout2.setSDKImageDraw(adView.mSdkDrawable);
					adView.mrelayout2.bringToFront();
				}
				adView.image1.setVisibility(View.GONE);
				adView.image2.setVisibility(View.VISIBLE);
				adView.image2.bringToFront();
				rotation = new Flip3dAnimation(-90.0f, 0.0f, centerX, centerY);

			}
			else
			{
				if (adView.mrelayout1 != null) {
					adView.mrelayout1.setSDKImageDraw(adView.mSdkDrawable);
					adView.mrelayout1.bringToFront();
				}
				adView.image2.setVisibility(View.GONE);
				adView.image1.setVisibility(View.VISIBLE);
				adView.image1.bringToFront();
				rotation = new Flip3dAnimation(-90.0f, 0.0f, centerX, centerY);
			}
			
			// Half-second decelerating flip that keeps its final state, so the image stays shown.
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			rotation.setAnimationListener(adView.mAnimlistener);
			adView.bAnimStart = false;
			if (adView.isFirstImage) {
				// On the very first show the flip never starts: the flag is toggled here and the
				// rotate timer started instead, because mAnimlistener will not fire for this
				// rotation.
				if (!adView.isFirstShow) {
					adView.image2.startAnimation(rotation);
				}
				else {
					adView.isFirstShow = false;
					if (adView.isFirstImage)
						adView.isFirstImage = false;
					else
						adView.isFirstImage = true;
					adView.SetRotateTimer();
				}
			}
			else
				adView.image1.startAnimation(rotation);
		}
}
