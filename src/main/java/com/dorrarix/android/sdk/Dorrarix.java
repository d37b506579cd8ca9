/*
 * Keeps the SDK's process-wide state: the first onCreate builds the single instance and reads the
 * ad code and server URL from the manifest, recording in remoteConfigSet whether that worked. It
 * also carries the user agent sent on requests, the web view handed to the browser activity, and
 * the autoplay gap checked against DorrarixAdView.lastAutoplayTime. getInstance returns null until
 * onCreate has run.
 */
package com.dorrarix.android.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The SDK's controller, one per process. Its config is read from the application's manifest
 * meta-data when it is created:
 * <ul>
 * <li>{@code com.dorrarix.APPLICATION_ID}: the application's ad code;</li>
 * <li>{@code com.dorrarix.AD_SERVER}: the URL ad requests go to.</li>
 * </ul>
 */
public class Dorrarix {

	private static final String TAG = "Dorrarix";
	static final String META_APPLICATION_ID = "com.dorrarix.APPLICATION_ID";
	static final String META_AD_SERVER = "com.dorrarix.AD_SERVER";

	/** When true, no ad is requested on an emulator. */
	public static boolean disableEmulatorAds = false;

	private static Dorrarix controller = null;

	/** The ad web view handed to DorrarixBrowserActivity. */
	SoftReference<DorrarixWebView> webview = null;

	private String userAgent = null;
	String applicationId = null;
	String adServer = null;
	/** 0 while the config is not read yet, 1 once it is, -1 if it could not be read */
	volatile int remoteConfigSet = 0;
	/** the shortest time (ms) between two autoplayed videos of one ad size */
	long autoplayInterval = 60000L;

	private Dorrarix() {}

	/** Creates the controller on the first call and reads its config. */
	static synchronized void onCreate(Activity activity) {
		// Later calls return at once, so the config is read once per process and no later activity
		// replaces it.
		if (controller != null) {
			return;
		}
		controller = new Dorrarix();
		try {
			ApplicationInfo info = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares none; the NullPointerException that
			// follows lands in the catch and marks the config unreadable.
			Bundle meta = info.metaData;
			controller.applicationId = meta.getString(META_APPLICATION_ID);
			controller.adServer = meta.getString(META_AD_SERVER);
			// Only the server decides the state: a missing application id still gives 1, while a
			// missing server gives -1.
			controller.remoteConfigSet = controller.adServer == null ? -1 : 1;
		} catch (Exception e) {
			Log.e(TAG, "The " + META_AD_SERVER + " meta-data could not be read: " + e);
			controller.remoteConfigSet = -1;
		}
	}

	static Dorrarix getInstance() {
		return controller;
	}

	/** @return the user agent, or "null" while none is set */
	String getUserAgent() {
		// String.valueOf gives callers a non-null string they can put straight into a request
		// header.
		return String.valueOf(userAgent);
	}

	void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	int isRemoteConfigSet() {
		return remoteConfigSet;
	}

	boolean hasBeenIntervalSinceLastAutoplay(String size) {
		Long last = DorrarixAdView.lastAutoplayTime.get(size);
		// A size never autoplayed passes at once; with the default 60000 ms, a video last played
		// at t=100000 lets the next start from t=160000 on.
		return last == null || System.currentTimeMillis() - last >= autoplayInterval;
	}

	/** A dialog button listener carrying the objects its click works on. */
	abstract static class ObjectOnClickListener implements DialogInterface.OnClickListener {
		/**
		 * Opaque payloads fixed at construction; the subclass's onClick casts them back to
		 * whatever was passed in.
		 */
		Object obj1;
		Object obj2;

		ObjectOnClickListener(Object obj1) {
			this.obj1 = obj1;
		}

		ObjectOnClickListener(Object obj1, Object obj2) {
			this.obj1 = obj1;
			this.obj2 = obj2;
		}
	}

	/** Fetches an image (e.g. a tracking pixel) and hands the bitmap, or null, to its handler. */
	static class FetchImageThread implements Runnable {
		private final String url;
		private final BitmapHandler handler;

		FetchImageThread(String url, BitmapHandler handler) {
			this.url = url;
			this.handler = handler;
		}

		@Override
		public void run() {
			Bitmap bitmap = null;
			try {
				// Runs off the main thread; the handler always gets a message, carrying null when
				// the status is not 200, decoding fails or any exception occurs.
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				// Skipped while the controller does not exist yet, so the request still goes out,
				// only without this User-Agent.
				if (controller != null) {
					conn.setRequestProperty("User-Agent", controller.getUserAgent());
				}
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream in = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				}
				conn.disconnect();
			} catch (Exception e) {
				Log.w(TAG, "Could not fetch " + url + ": " + e);
			}
			// what is 0 and obj is the bitmap; BitmapHandler stores it when the main thread
			// handles the message.
			handler.sendMessage(handler.obtainMessage(0, bitmap));
		}
	}

	/** Receives the bitmap of a FetchImageThread on the main thread. */
	static class BitmapHandler extends Handler {
		Bitmap bitmap = null;

		BitmapHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			bitmap = (Bitmap) msg.obj;
		}
	}
}
