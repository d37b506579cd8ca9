/*
 * When the animation ends, makes the new ad's WebView visible. It then posts a FlipRunnable
 * holding the content layout and that WebView to the ad view's message queue, so the flip runs
 * after this callback returns.
 */
package kr.co.lanleno.dmpcontrol;

import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;

final class RevealAnimationListener implements Animation.AnimationListener {

	private final WebView webView;
	private final AdLayout content;
	private AdView2 host;

	RevealAnimationListener(AdView2 adView, WebView webView, AdLayout content) {
		this.host = adView;
		this.webView = webView;
		this.content = content;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		webView.setVisibility(View.VISIBLE);
		host.post(host.new FlipRunnable(content, webView));
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
	}
}
