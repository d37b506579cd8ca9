/*
 * Builds the full-screen ad URL from the view's screen size and scale plus the optional ad code,
 * ad space, creative id and ip, then fetches it on a fresh thread per request. Only the newest
 * thread may answer: requestThread holds the thread last started, and a worker posts its Bundle
 * only while it is still that thread, so cancelRequest or a newer requestAd drops an older answer.
 */
package com.dorrarix.android.sdk;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The ad request of a DorrarixFullScreenAdView. It runs on its own thread and answers the view's
 * AdResponseHandler with a message whose data holds "type": "success" with the server's
 * "response", or "failure" with an "errorCode" (the HTTP status, or -1 when the server could not
 * be reached).
 */
class DorrarixAdRequest {

	private static final String TAG = "DorrarixAdRequest";

	private final DorrarixFullScreenAdView adView;

	private String adCode = null;
	private String adSpace = null;
	private String creativeId = null;
	private String ip = null;
	private String requestedAdUrlForAdView = null;

	/** the thread of the request in flight, null when there is none */
	private volatile Thread requestThread = null;

	DorrarixAdRequest(DorrarixFullScreenAdView adView) {
		this.adView = adView;
	}

	boolean isRequestingAd() {
		return requestThread != null;
	}

	/** Forgets the request in flight: its answer, if any comes, is dropped. */
	void cancelRequest() {
		requestThread = null;
	}

	/**
	 * Requests an ad.
	 *
	 * @param url the URL to request, or null for the one built from this request's settings
	 */
	void requestAd(String url) {
		// buildUrl returns null when no server is known; new URL(null) then throws inside the
		// worker, which answers failure with errorCode -1.
		final String adUrl = url != null ? url : buildUrl();
		// Read on the calling thread, so the worker posts to the handler the view had when the
		// request was made.
		final Handler handler = adView.getAdResponseHandler();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle data = new Bundle();
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(adUrl).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setRequestProperty("User-Agent", Dorrarix.getInstance().getUserAgent());
					int status = conn.getResponseCode();
					if (status == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						// Keeps reading until read stops returning bytes, holding the whole body
						// in memory before it is decoded as UTF-8.
						for (int n; (n = in.read(buf)) > 0;) {
							out.write(buf, 0, n);
						}
						in.close();
						data.putString("type", "success");
						data.putString("response", out.toString("UTF-8"));
					} else {
						data.putString("type", "failure");
						data.putInt("errorCode", status);
					}
					conn.disconnect();
				} catch (Exception e) {
					Log.w(TAG, "Ad request to " + adUrl + " failed: " + e);
					data.putString("type", "failure");
					data.putInt("errorCode", -1);
				}
				// A cancelled or superseded worker still finishes its download, but this check
				// drops its result; requestThread is volatile so the check sees writes made on the
				// caller's thread.
				if (requestThread == Thread.currentThread()) {
					Message msg = handler.obtainMessage();
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		});
		// Set before start, so the worker cannot finish and compare against an older value.
		requestThread = thread;
		thread.start();
	}

	/** The ad server URL with the application, ad space, size and screen of the view. */
	private String buildUrl() {
		// A URL set for this view overrides the application's server; e.g. a 1080 by 1920 screen
		// adds w=1080 and h=1920 after p=android and size, then a, s, c and ip only for values
		// that are set.
		String server = requestedAdUrlForAdView != null ? requestedAdUrlForAdView : Dorrarix.getInstance().adServer;
		if (server == null) {
			return null;
		}
		Uri.Builder b = Uri.parse(server).buildUpon()
				.appendQueryParameter("p", "android")
				.appendQueryParameter("size", DorrarixFullScreenAdView.ADSIZE_FULL_SCREEN)
				.appendQueryParameter("w", String.valueOf(adView.getScreenWidth()))
				.appendQueryParameter("h", String.valueOf(adView.getScreenHeight()))
				.appendQueryParameter("d", String.valueOf(adView.getScale()));
		// getAdCode falls back to the application id, so a is left out only when neither is set.
		if (getAdCode() != null) b.appendQueryParameter("a", getAdCode());
		if (adSpace != null) b.appendQueryParameter("s", adSpace);
		if (creativeId != null) b.appendQueryParameter("c", creativeId);
		if (ip != null) b.appendQueryParameter("ip", ip);
		return b.build().toString();
	}

	/** @return the ad code set on this request, else the application's */
	String getAdCode() {
		// Relies on the controller existing; before Dorrarix.onCreate getInstance returns null.
		return adCode != null ? adCode : Dorrarix.getInstance().applicationId;
	}

	void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	String getAdSpace() {
		return adSpace;
	}

	void setAdSpace(String adSpace) {
		this.adSpace = adSpace;
	}

	String getCreativeId() {
		return creativeId;
	}

	void setCreativeId(String creativeId) {
		this.creativeId = creativeId;
	}

	String getIp() {
		return ip;
	}

	void setIp(String ip) {
		this.ip = ip;
	}

	String getRequestedAdUrlForAdView() {
		return requestedAdUrlForAdView;
	}

	void setRequestedAdUrlForAdView(String requestedAdUrlForAdView) {
		this.requestedAdUrlForAdView = requestedAdUrlForAdView;
	}
}
