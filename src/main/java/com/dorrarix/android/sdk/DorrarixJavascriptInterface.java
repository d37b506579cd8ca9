/*
 * Holds the web view's link to the browser activity showing it. It gates actions a page asks for
 * on whether the user has touched the ad, and reports a refusal back to the page through a
 * JavaScript URL.
 */
package com.dorrarix.android.sdk;

/**
 * The link between a DorrarixWebView and the activity showing it.
 */
class DorrarixJavascriptInterface {

	final DorrarixWebView webview;
	/** the activity the web view is shown in, null while it is not shown */
	DorrarixBrowserActivity expanderActivity = null;

	DorrarixJavascriptInterface(DorrarixWebView webview) {
		this.webview = webview;
	}

	/**
	 * @return true if the user has touched the ad; otherwise false, after calling the page's
	 *         JavaScript function callback (unless it is "null") with error
	 */
	boolean checkPermissionsForUserInteraction(String callback, String error) {
		if (webview.touched) {
			return true;
		}
		if (!"null".equals(callback)) {
			// Builds a javascript: URL of the form callback('error'), which runs the named
			// function inside the page.
			webview.loadUrl("javascript:" + callback + "('" + error + "')");
		}
		return false;
	}
}
