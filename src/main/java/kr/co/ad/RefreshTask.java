/*
 * Runs on the Timer's thread and only sends an empty message 0 to the banner's handler, which does
 * the reload.
 */
package kr.co.ad;

import java.util.TimerTask;

/** AdBanner's refresh timer task: it hands the refresh from the timer's thread to the banner's handler. */
final class RefreshTask extends TimerTask {
	private final AdBanner banner;

	RefreshTask(AdBanner banner) {
		this.banner = banner;
	}

	@Override
	public void run() {
		banner.handler.sendEmptyMessage(0);
	}
}
