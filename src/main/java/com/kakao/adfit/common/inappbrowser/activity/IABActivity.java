/*
 * Activity that hosts a single JavaScript-enabled WebView and opens the URL passed in its intent.
 */
package com.kakao.adfit.common.inappbrowser.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-app browser: shows the page of the extra "inAppBrowserUrl" and follows its links in itself.
 */
public class IABActivity extends Activity {
	public static final String EXTRA_URL = "inAppBrowserUrl";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);

		String url = getIntent().getStringExtra(EXTRA_URL);
		// Without the extra, the activity shows an empty page.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed together with the activity to release its resources.
		webView.destroy();
		super.onDestroy();
	}
}
