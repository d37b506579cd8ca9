/*
 * Pairs each HTML creative with its own DorrarixWebView and reuses those pages.
 * HTMLPagePool.getHTMLPage hands out the first page not in use, or builds and keeps a new one, and
 * marks it taken. HTMLPage.loadAd clears the per-creative flags and loads the HTML, and the page's
 * web view client then reports the finished load to parentAdView. A page becomes free only when
 * DorrarixWebView.reset clears inUse.
 */
package com.dorrarix.android.sdk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

/**
 * A creative shown by an ad view.
 */
class DorrarixCreative {

	DorrarixFullScreenAdView parentAdView;
	/** set once a video of this creative has played without a touch */
	boolean hasAutoplayed = false;

	DorrarixCreative(DorrarixFullScreenAdView parentAdView) {
		this.parentAdView = parentAdView;
	}

	/**
	 * An HTML creative: its own DorrarixWebView, which tells the ad view when the creative's page
	 * has loaded.
	 */
	static class HTMLPage extends DorrarixCreative {
		final DorrarixWebView webview;
		/** taken from its pool, until its web view is reset */
		boolean inUse = false;
		/** the ad view has been told that the current creative loaded */
		private boolean reported = false;

		HTMLPage(DorrarixFullScreenAdView parentAdView) {
			super(parentAdView);
			webview = new DorrarixWebView(parentAdView.getActivity(), this);
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// The flag is cleared only by loadAd, so the ad view's onPageFinished runs
					// once per loaded creative, however often the web view reports a finished
					// page.
					if (!reported) {
						reported = true;
						HTMLPage.this.parentAdView.onPageFinished(webview);
					}
				}
			});
		}

		void loadAd(String html) {
			reported = false;
			hasAutoplayed = false;
			webview.html = html;
			webview.loadAd();
		}
	}

	/** Keeps the HTML pages of an ad view, so that a page whose ad is gone is used again. */
	static class HTMLPagePool {
		final ArrayList<HTMLPage> pages = new ArrayList<HTMLPage>();

		HTMLPage getHTMLPage(DorrarixFullScreenAdView adview) {
			HTMLPage page = null;
			for (HTMLPage p : pages) {
				if (!p.inUse) {
					page = p;
					break;
				}
			}
			if (page == null) {
				page = new HTMLPage(adview);
				pages.add(page);
			}
			// A reused page may have been built for another ad view, so its owner is set again on
			// every hand-out.
			page.parentAdView = adview;
			page.inUse = true;
			return page;
		}
	}
}
