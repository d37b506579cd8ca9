/*
 * AdViewBase calls these on the main thread; on a click, onReceiveEvent(CLICK) comes before
 * onReceivedInteraction.
 */
package kr.co.ad;

import com.rentanix.adlib.AdError;

/**
 * What an ad view tells: an interaction URL from the ad, status changes, a failure, a received
 * ad and events.
 */
public interface AdListener {
	void onReceivedInteraction(String url);

	void onChangeStatus(AdStatus status);

	void onFailedToReceiveAd(AdError error);

	void onReceiveAd();

	void onReceiveEvent(AdEvent event);
}
