/*
 * When an animation ends and pendingLoad is set, clears the flag and calls loadAd. The flag is
 * cleared first so that a value set again inside loadAd is kept.
 */
package kr.co.lanleno.dmpcontrol;

import android.view.animation.Animation;

final class FlagResetAnimationListener implements Animation.AnimationListener {
	private AdView2 host;

	FlagResetAnimationListener(AdView2 adView) {
		this.host = adView;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (host.pendingLoad) {
			host.pendingLoad = false;
			host.loadAd();
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
