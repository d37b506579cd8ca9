/*
 * A Runnable that tells the listener an ad load failed, unless the ad view is stopped.
 */
package kr.co.lanleno.dmpcontrol;

final class FailedAdNotifier implements Runnable {
	private AdView2 host;

	FailedAdNotifier(AdView2 adView) {
		this.host = adView;
	}

	public final void run() {
		if (!host.stopped) {
			host.loadListener.onFailedToReceiveAd(host);
		}
	}
}
