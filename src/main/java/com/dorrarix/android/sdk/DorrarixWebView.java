/*
 * A JavaScript-enabled WebView that carries the state of one pooled HTML creative. loadAd renders
 * the page's HTML. onTouchEvent sets touched, which checkPermissionsForUserInteraction relies on,
 * and fires the ad view's touch pixels. Video views are passed to the showing activity's UI or
 * stopped. reset detaches the view, clears every per-display flag and the activity link, and
 * returns the page to its pool.
 */
package com.dorrarix.android.sdk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebView;

/**
 * The web view of an HTML creative. DorrarixBrowserActivity shows it full screen.
 */
class DorrarixWebView extends WebView {

	final DorrarixCreative.HTMLPage page;
	final DorrarixWebChromeClient chromeClient;
	final DorrarixJavascriptInterface jsInterface;

	/** the creative's HTML */
	String html = null;
	/** shown by DorrarixBrowserActivity */
	boolean displayed = false;
	/** the user has touched the ad */
	boolean touched = false;
	/** a video of the creative was stopped, so the creative is loaded again before it is shown */
	boolean failedVideoAttempt = false;
	/** the callback of the custom (video) view, below API 12 */
	CustomViewCallback mCustomViewCallback = null;

	DorrarixWebView(Context context, DorrarixCreative.HTMLPage page) {
		super(context);
		this.page = page;
		getSettings().setJavaScriptEnabled(true);
		chromeClient = new DorrarixWebChromeClient(this, page);
		setWebChromeClient(chromeClient);
		jsInterface = new DorrarixJavascriptInterface(this);
	}

	void loadAd() {
		failedVideoAttempt = false;
		// The HTML is loaded as data rather than from a URL; failedVideoAttempt is cleared first,
		// so a creative reloaded after a stopped video starts clean.
		loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	/** Takes the web view off screen and gives its page back to the pool. */
	void reset() {
		stopLoading();
		// The view is removed only when it has a parent view group, so reset also works on a web
		// view that was never added to a layout.
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		displayed = false;
		touched = false;
		failedVideoAttempt = false;
		mCustomViewCallback = null;
		jsInterface.expanderActivity = null;
		chromeClient.setDorrarixUI(null);
		// Once inUse is false, HTMLPagePool.getHTMLPage may hand this page to the next creative.
		page.inUse = false;
	}

	DorrarixJavascriptInterface getJavascriptInterface() {
		return jsInterface;
	}

	/** @return the activity showing the ad, else the web view's own context */
	Context getTopContext() {
		if (jsInterface.expanderActivity != null) {
			return jsInterface.expanderActivity;
		}
		return getContext();
	}

	void showCustomViewVideo(View view, CustomViewCallback callback) {
		// When no activity is showing the ad, the custom view is dropped and its callback is never
		// called.
		if (jsInterface.expanderActivity != null) {
			jsInterface.expanderActivity.ui.onShowCustomView(view, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, callback);
		}
	}

	/** Stops a video the user did not start. */
	void killCustomViewVideo(View view, CustomViewCallback callback) {
		// Hiding the view through its callback stops the video; the flag stays set until loadAd or
		// reset clears it.
		failedVideoAttempt = true;
		callback.onCustomViewHidden();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger-down on a displayed ad counts, so moves and touches before display fire no
		// pixels. Every such down fires them again, and the event still goes to WebView.
		if (event.getAction() == MotionEvent.ACTION_DOWN && displayed) {
			touched = true;
			page.parentAdView.fireOnTouchTrackingPixels();
		}
		return super.onTouchEvent(event);
	}
}
