/*
 * When a flip animation ends, removes the previous ad container from the outer ad view and clears
 * the reference. A repeated end callback then finds null and does nothing.
 */
package kr.co.lanleno.dmpcontrol;

import android.view.animation.Animation;

final class RemoveViewAnimationListener implements Animation.AnimationListener {
	private AdView2.FlipRunnable flip;

	RemoveViewAnimationListener(AdView2.FlipRunnable flipRunnable) {
		this.flip = flipRunnable;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (flip.outer.previousContainer != null) {
			flip.outer.removeView(flip.outer.previousContainer);
			flip.outer.previousContainer = null;
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
