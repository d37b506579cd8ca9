/*
 * Builds paired hide and show animations for an ad view and installs them on it. The caller's
 * listener receives the hide animation's start, repeat and end events but none from the show
 * animation. A transition is therefore two consecutive 500 ms animations, one second in all.
 */
package com.kakao.adfit.publisher.impl.loader;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.kakao.adfit.publisher.AdView;
import com.kakao.adfit.publisher.AdView.AnimationType;

/**
 * Makes the animations that swap one ad for the next. The hide animation carries the view's
 * listener, whose onAnimationEnd swaps the ads; the show animation then plays on the view.
 */
public class AdLoader {
	private static final long DURATION_MS = 500;

	private final AdView adView;
	private final AnimationListener listener;

	public AdLoader(AdView adView, AnimationListener listener) {
		this.adView = adView;
		this.listener = listener;
	}

	/**
	 * Sets the view's hide and show animations for the type; NONE clears them.
	 */
	public void applyAnimation(AnimationType type) {
		Animation hide = null;
		Animation show = null;

		// Every named case sets both animations, so show is non-null whenever hide is. NONE, and
		// any other type, reaches default and leaves both null.
		switch (type) {
		case FLIP_HORIZONTAL:
			// The pivot sits at half the view's own width and height, so the flip squeezes toward
			// the center line and the show animation grows back out from it.
			hide = new ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			show = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			break;
		case FLIP_VERTICAL:
			hide = new ScaleAnimation(1f, 1f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			show = new ScaleAnimation(1f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			break;
		case SLIDE:
			// Slides left by one view width. For a view 320 px wide, the hide moves x from 0 to
			// -320 and the show brings the new ad from 320 back to 0.
			hide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			show = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			break;
		case FADE:
			hide = new AlphaAnimation(1f, 0f);
			show = new AlphaAnimation(0f, 1f);
			break;
		default:
			break;
		}

		if (hide != null) {
			// This final copy is needed because the anonymous listener can only capture a final or
			// effectively final variable, and show is assigned inside the switch.
			final Animation showNext = show;
			hide.setDuration(DURATION_MS);
			show.setDuration(DURATION_MS);
			hide.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					listener.onAnimationStart(animation);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					listener.onAnimationRepeat(animation);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The caller's end callback runs first, and that is where the ads are swapped.
					// Only after it returns does the show animation start on the same view.
					listener.onAnimationEnd(animation);
					adView.startAnimation(showNext);
				}
			});
		}
		// Both are set even when null, so switching to NONE clears animations left over from an
		// earlier type.
		adView.setAnimationHide(hide);
		adView.setAnimationShow(show);
	}
}
