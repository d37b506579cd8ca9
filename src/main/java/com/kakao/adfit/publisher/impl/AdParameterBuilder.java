/*
 * Lazily created singleton that puts the client id and the device fields into a fresh map for each
 * ad request.
 */
package com.kakao.adfit.publisher.impl;

import android.content.Context;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the form fields of an ad request.
 */
public final class AdParameterBuilder {
	private static AdParameterBuilder instance;

	private final Context context;

	private AdParameterBuilder(Context context) {
		// Only the application context is kept, so the process-wide singleton holds no activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * Synchronized so that two concurrent first calls still create a single instance. The context
	 * passed on any later call is ignored.
	 */
	public static synchronized AdParameterBuilder getInstance(Context context) {
		if (instance == null) {
			instance = new AdParameterBuilder(context);
		}
		return instance;
	}

	/**
	 * @return a new map the caller may add to ("rt" is put into it)
	 */
	public Map<String, Object> makeAdParams(String clientId) {
		// LinkedHashMap keeps insertion order, with id first. A null clientId is stored as it is;
		// AdProtocolHandler.requestAd rejects it later.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("id", clientId);
		params.put("pkg", context.getPackageName());
		params.put("os", "android");
		params.put("osv", Build.VERSION.RELEASE);
		params.put("model", Build.MODEL);
		params.put("lang", Locale.getDefault().getLanguage());
		return params;
	}
}
