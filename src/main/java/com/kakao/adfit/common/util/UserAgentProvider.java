/*
 * Reads the platform's default web view user agent for a context through the static WebSettings
 * call, with no WebView instance needed.
 */
package com.kakao.adfit.common.util;

import android.content.Context;
import android.webkit.WebSettings;

public final class UserAgentProvider {

	private UserAgentProvider() {
	}

	/**
	 * The device's web view user agent.
	 */
	public static String getUserAgent(Context context) {
		return WebSettings.getDefaultUserAgent(context);
	}
}
