/*
 * Holds the ad SDK's process-wide settings in static fields and offers logging helpers that write
 * every message under one log tag. The settings are plain mutable statics read through getters,
 * and nothing synchronizes access to them.
 */
package com.kakao.adfit.publisher.impl;

import android.util.Log;

/**
 * The SDK's settings and its log.
 */
public final class AdCommon {
	private static final String LOG_TAG = "AdFit";

	/**
	 * Setting: the URL ads are requested from (a form POST). It points at the stand-in server on
	 * this machine (stubs/server/stub/AdFitAds.java).
	 */
	public static String adUrl = "http://127.0.0.1:18080/adfit/ad";

	/**
	 * Setting: host[:port] the creatives' relative links resolve against (the web view's base URL,
	 * with the scheme of {@link #adUrl}).
	 */
	public static String displayHost = "127.0.0.1:18080";

	/** Setting: test mode lifts the 10..120 s bounds of the request interval and allows refresh(). */
	public static boolean testMode = false;

	/**
	 * Private, unlike the other settings, so it changes only through setUseAdCache.
	 */
	private static boolean useAdCache = true;

	private AdCommon() {
	}

	public static String getAdUrl() {
		return adUrl;
	}

	public static boolean isTestMode() {
		return testMode;
	}

	public static boolean isUseAdCache() {
		return useAdCache;
	}

	public static void setUseAdCache(boolean use) {
		useAdCache = use;
	}

	public static void debug(String tag, String message) {
		// Both debug forms put the caller's tag in brackets before the message, so tag "Banner"
		// with message "loaded" is logged as "[Banner] loaded" at debug level. Info, warn and
		// error pass the message through unchanged.
		Log.d(LOG_TAG, "[" + tag + "] " + message);
	}

	public static void debug(String tag, String message, Throwable t) {
		Log.d(LOG_TAG, "[" + tag + "] " + message, t);
	}

	public static void info(String message) {
		Log.i(LOG_TAG, message);
	}

	public static void warn(String message) {
		Log.w(LOG_TAG, message);
	}

	public static void error(String message) {
		Log.e(LOG_TAG, message);
	}
}
