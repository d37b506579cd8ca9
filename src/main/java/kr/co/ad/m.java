package kr.co.ad;

import com.rentanix.adlib.AdError;

/** AdListener under the name the mediation's ad types (AdlibGappingAd, AdlibIconAd) use. */
public interface m {
	void onReceivedInteraction(String url);

	void onChangeStatus(p status);

	void onFailedToReceiveAd(AdError error);

	void onReceiveAd();

	void onReceiveEvent(o event);
}
