package kr.co.lanleno.dmpcontrol;

import android.view.animation.Animation;

final class RemoveViewAnimationListener implements Animation.AnimationListener {
	private AdView2.FlipRunnable overlay;

	RemoveViewAnimationListener(AdView2.FlipRunnable flipRunnable) {
		this.overlay = flipRunnable;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Removes the previous container once the transition ends. Nulling it makes a second end
		// callback a no-op.
		if (overlay.outer.previousContainer != null) {
			overlay.outer.removeView(overlay.outer.previousContainer);
			overlay.outer.previousContainer = null;
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
