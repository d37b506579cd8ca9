/*
 * Checks that the parameters carry a client id, then loads the reply's ads for the URL and returns
 * the first one.
 */
package com.kakao.adfit.publisher.impl;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Asks the ad server for the ad of one slot.
 */
public final class AdProtocolHandler {

	private AdProtocolHandler() {
	}

	/**
	 * @return the first ad of the reply, or null when the reply holds none
	 */
	public static AdItem requestAd(Context context, String url, Map<String, Object> params) throws AdException {
		Object clientId = params.get("id");
		// A null or empty id fails with UNKNOWN_CLIENTID before any loading starts. Any non-null
		// object is judged by its toString.
		if (clientId == null || clientId.toString().length() == 0) {
			throw new AdException(AdError.AD_DOWNLOAD_ERROR_UNKNOWN_CLIENTID, "client id is not set");
		}
		List<AdItem> items = new AdLoader(context).loadAds(url, params);
		return items != null ? items.get(0) : null;
	}
}
