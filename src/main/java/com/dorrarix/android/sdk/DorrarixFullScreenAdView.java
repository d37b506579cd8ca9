package com.dorrarix.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class DorrarixFullScreenAdView {
	
	/**
	 * A set, so adding the same listener twice returns false. Notification order is not fixed.
	 */
	HashSet<DorrarixFullScreenAdViewListener> listeners = new HashSet<DorrarixFullScreenAdViewListener>();
	
	boolean hasAd = false;				//flag indicating that the AdView has an ad
	boolean requestAndDisplayAd = false;//flag indicating that the AdView will display the requested ad
	
	private String TAG = "DorrarixFullScreenAdView";
	final AdResponseHandler handler;
	final RemoteConfigReadyHandler rcHandler;
	
	Dorrarix controller = null;
	Activity activity = null;
	
	private ArrayList<String> onShowUrls;
	private ArrayList<String> onTouchUrls;
	
	private int screenWidth;
	private int screenHeight;
	private float scale = 1.0F;
	
	private int backgroundColor = 0;
	
	private DorrarixAdRequest adRequest = null;
	
	final static String ADSIZE_FULL_SCREEN = "fullscreen";
	
	DorrarixWebView ad = null;
	String rawResponse = null;
	JSONArray creatives = null;
	int nCreative = 0;
	
	private String overrideAdUrlForAdView = null;

	/**
	 * Static, so the flag is shared by every instance. Only one full-screen ad can be shown in the
	 * process at a time, and reset() on any instance clears it.
	 */
	static boolean isDisplayed = false;	//flag indicating that an fullscreen ad is currently being displayed
	
	private boolean onShowPixelsFired = false;
	private boolean onTouchPixelsFired = false;
	
	Object lock = new Object();
	private DorrarixInstrumentation instrumentation = DorrarixInstrumentation.getInstance();
	static int debugOrdinal = 0;
	String instrumentationGroup = null;
	
	DorrarixCreative.HTMLPagePool mHTMLPagePool;
	
	public DorrarixFullScreenAdView(Activity ctx) {
		handler = new AdResponseHandler();
		rcHandler = new RemoteConfigReadyHandler();
		initialize(ctx);
	}

	private void initialize(Activity ctx) 
	{
		synchronized(lock) {
			// Gives each view a distinct instrumentation group, e.g. the third view gets ADVIEW +
			// "_fullscreen_3".
			instrumentationGroup = DorrarixInstrumentation.ADVIEW + "_" + ADSIZE_FULL_SCREEN + "_" + (++debugOrdinal);
		}
		
		handler.setAdView(this);
		rcHandler.setAdView(this);
		
		activity = ctx;
		
		/* Instantiate the singleton dorrarix controller. */
		Dorrarix.onCreate(ctx);
		// Failures here are swallowed, so controller and mHTMLPagePool can be left null.
		try {
			controller = Dorrarix.getInstance();
			// The controller reports the string "null" while no user agent is set. The WebView is
			// used only to read its settings' user agent, with a fixed string as a fallback.
			if (controller.getUserAgent().equals("null")) {
				WebView web = new WebView(ctx.getApplicationContext());
				WebSettings settings = web.getSettings();
				try {
					Method method = settings.getClass().getDeclaredMethod("getUserAgentString");
					String userAgent = (String)method.invoke(settings);
					controller.setUserAgent(userAgent);
				} catch (Exception e) {
					controller.setUserAgent("Mozilla/5.0 (Linux; U; Android 1.1; en-us; dream) AppleWebKit/525.10+ (KHTML, like Gecko) Version/3.0.4 Mobile Safari/523.12.2");
				}
			}
			
			mHTMLPagePool = new DorrarixCreative.HTMLPagePool();
			
		} catch (Exception e) {}
		
		// determine screen size
		DisplayMetrics metrics = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		// Density is pixels per dp, e.g. 2.0 means 1 dp is 2 px.
		scale = ctx.getResources().getDisplayMetrics().density;
		
		//enable cookies
		CookieManager.getInstance().setAcceptCookie(true);
		
		adRequest = new DorrarixAdRequest(this);
 	}
	
	/**
	 * Add a listener for events in this DorrarixFullScreenAdView.
	 * 
	 * @param listener to add
	 * @return true if the listener is added, false otherwise
	 */
	public boolean addDorrarixAdViewListener(DorrarixFullScreenAdViewListener listener) {
		// Null listeners are refused.
		if (listener == null) {
			return false;
		}
		return listeners.add(listener);
	}

	/**
	 * dismiss this ad
	 */
	void dismiss() {
		// Reset runs before listeners are told, so hasAd and isDisplayed are already false and an
		// onDismissAd callback can request a new ad.
		reset();
		
		Iterator<DorrarixFullScreenAdViewListener> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			DorrarixFullScreenAdViewListener listener = iterator.next();
			if (listener != null) {
				listener.onDismissAd(this);
			}
		}
	}

	/*			******* FETCH AN AD & DISPLAY IT ********						*/

	/**
	 * display the requested ad
	 * 
	 * @return true if the ad displayed, false otherwise
	 */
	public boolean displayRequestedAd() {
		if (hasAd && ad != null) {
			if (isDisplayed) {
				// An ad is already displayed full screen. We cannot display
				// two ads at once.
				Log.e(TAG, "FullScreen Ad did not display, a FullScreen ad is already displayed.");
				return false;
			}
			isDisplayed = true;

			// The ad is reloaded before display if an earlier video attempt failed.
			if (ad.failedVideoAttempt == true)
				ad.loadAd();
			// The intent carries only the type extra, so the web view is handed over through the
			// controller field.
			Dorrarix.getInstance().webview = new SoftReference<DorrarixWebView>(ad);

			Intent i = new Intent();
			String packageName = activity.getPackageName();
			// The extra key is the package name plus ".type", e.g. "com.example.app.type" mapped
			// to "fullscreen".
			i.setClassName(packageName, DorrarixBrowserActivity.class.getName())
				.putExtra(packageName + ".type", ADSIZE_FULL_SCREEN);
			activity.startActivity(i);

			Iterator<DorrarixFullScreenAdViewListener> iterator = listeners.iterator();
			while (iterator.hasNext()) {
				DorrarixFullScreenAdViewListener listener = iterator.next();
				if (listener != null) {
					listener.onPresentAd(this);
				}
			}

			// Show pixels fire after listeners are told, and only once per loaded ad.
			fireOnShowTrackingPixels();

			return true;

		} else {
			Log.e(TAG, "FullScreen Ad did not display, ad not yet loaded.");
			return false;
		}
	}

	void fireOnShowTrackingPixels() {
		try {
			// The flag keeps each pixel set to a single firing until reset() clears it. If the
			// list is null, the exception is swallowed and nothing fires.
			if (onShowPixelsFired == false) {
				Iterator<String> it = onShowUrls.iterator();
				while (it.hasNext()) {
					// Each pixel URL is fetched on its own thread.
					new Thread(new Dorrarix.FetchImageThread(it.next(), new Dorrarix.BitmapHandler())).start();
				}
				onShowPixelsFired = true;
			}
		} catch (Exception e) {
		}
	}

	void fireOnTouchTrackingPixels() {
		try {
			if (onTouchPixelsFired == false) {
				Iterator<String> it = onTouchUrls.iterator();
				while (it.hasNext()) {
					new Thread(new Dorrarix.FetchImageThread(it.next(), new Dorrarix.BitmapHandler())).start();
				}
				onTouchPixelsFired = true;
			}
		} catch (Exception e) {
		}
	}
	
	Activity getActivity() {
		return activity;
	}
	
	void getAd() {
		if (Dorrarix.disableEmulatorAds) {
			// A build fingerprint containing "generic" is treated as an emulator.
			if (android.os.Build.FINGERPRINT.contains("generic")){
				Log.v("Dorrarix", "Ads have been disabled for the emulator.");
				return;
			}	
		}
		
		// Any request still in flight is cancelled before a new one starts.
		adRequest.cancelRequest();
		
		// instrument this request
		String instrumentationPath = instrumentation.startGroup(instrumentationGroup, DorrarixInstrumentation.ADVIEW);
		instrumentationPath = instrumentation.benchmarkStart(instrumentationPath, "start_request");
		
		// request the ad
		adRequest.requestAd(null);
		
		instrumentation.benchmarkFinishPath(instrumentationPath);
	}
	
	/**
	 * get the current ad code
	 * 
	 * @return the current ad code
	 */
	public String getAdCode() {
		return adRequest.getAdCode();
	}
	
	/**
	 * get a handler for the ad request response (can be used to synchronize threads)
	 * 
	 * @return handler
	 */
	Handler getAdResponseHandler() {
		return handler;
	}
	
	/**
	 * get the current ad space
	 * 
	 * @return current ad space
	 */
	public String getAdSpace() {
		return adRequest.getAdSpace();
	}
	
	int getBackgroundColor() {
		return backgroundColor;
	}
	
	/**
	 * get the current creative id
	 * 
	 * @return current creative id
	 */
	public String getCreativeId() {
		return adRequest.getCreativeId();
	}
	
	String getIp() {
		return adRequest.getIp();
	}
	
	String getOverrideAdUrlForAdView() {
		return overrideAdUrlForAdView;
	}
	
	/**
	 * get the hostname/IP configured for activity requests from this DorrarixFullScreenAdView.
	 * 
	 * @return hostname/IP for requests from this DorrarixFullScreenAdView
	 */
	public String getRequestedAdUrlForAdView() {
		return adRequest.getRequestedAdUrlForAdView();
	}
	
	float getScale() {
		return scale;
	}
	
	int getScreenHeight() {
		return screenHeight;
	}
	
	int getScreenWidth() {
		return screenWidth;
	}
	
	/** the ad size, under which DorrarixAdView.lastAutoplayTime keeps this view's autoplays */
	String getSize() {
		return ADSIZE_FULL_SCREEN;
	}
	
	/** a full-screen ad may autoplay its videos, one per autoplay interval */
	boolean allowAutoplay() {
		return true;
	}
	
	/**
	 * query whether or not the DorrarixFullScreenAdView has an ad;  note that if an ad is not yet being requested
	 *  for this DorrarixFullScreenAdView, this method will return false
	 * 
	 * @return true if the ad has an ad, false otherwise
	 */
	public boolean hasAd() {
		return hasAd;
	}
	
	/**
	 * Marks the ad as ready. If requestAndDisplayAd() asked for it, the ad is shown at once.
	 */
	void onPageFinished(DorrarixWebView ad) {
		hasAd = true;
		this.ad = ad;

		Iterator<DorrarixFullScreenAdViewListener> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			DorrarixFullScreenAdViewListener listener = iterator.next();
			if (listener != null) {
				listener.onFinishLoad(this);
			}
		}

		if (requestAndDisplayAd == true) {
			displayRequestedAd();
		}
	}

	/**
	 * Remove a listener from this DorrarixFullScreenAdView.
	 * 
	 * @param listener to remove
	 * @return true if the listener is removed, false otherwise
	 */
	
	public boolean removeDorrarixAdViewListener(DorrarixFullScreenAdViewListener listener) {
		return listeners.remove(listener);
	}
	
	/**
	 * request an ad (from this DorrarixFullScreenAdView's ad space)
	 */
	
	public void requestAd() {
		// Ignored while this view holds an ad, is already requesting one, or any full-screen ad is
		// on screen.
		if (hasAd || adRequest.isRequestingAd() || isDisplayed == true) {
			// An ad has already been requested
			Log.e(TAG, "FullScreen Ad was not requested. An ad has already been requested.");
			return;
		} else {
			// Wait for the Remote Config to be set before requesting the ad
			new Thread(new WaitForRemoteConfigThread()).start();
		}
	}

	/**
	 * request an ad and display it as soon as it has loaded
	 */
	public void requestAndDisplayAd() {

		// An already loaded ad is shown at once, with no new request.
		if (hasAd) {
			// An ad has already been requested
			displayRequestedAd();
		} else if (adRequest.isRequestingAd()) {
			// An ad is already being requested
			Log.e(TAG, "New FullScreen Ad request ignored. An ad is already being requested.");
		} else if (isDisplayed == true) {
			// An ad is already displayed full screen. We cannot display
			// two ads at once.
			Log.e(TAG, "FullScreen Ad was not requested. A FullScreen ad is already displayed.");
		} else {
			requestAndDisplayAd = true;

			// Wait for the Remote Config to be set before requesting the ad
			new Thread(new WaitForRemoteConfigThread()).start();
		}
	}

	void reset() {
		// ad must be non-null when this runs.
		ad.reset();
		ad = null;
		hasAd = false;
		requestAndDisplayAd = false;
		onShowUrls = null;
		onTouchUrls = null;
		onShowPixelsFired = false;
		onTouchPixelsFired = false;
		isDisplayed = false;
	}
	
	/**
	 * override the adCode for this DorrarixFullScreenAdView
	 * 
	 * @param adCode
	 */
	void setAdCode(String adCode) {
		adRequest.setAdCode(adCode);
	}
	
	/**
	 * override the ad space for this DorrarixFullScreenAdView
	 * 
	 * @param adSpace
	 */
	public void setAdSpace(String adSpace) {
		adRequest.setAdSpace(adSpace);
	}
	
	/**
	 * override the creative id for this DorrarixFullScreenAdView
	 * 
	 * @param creativeId
	 */
	public void setCreativeId(String creativeId) {
		adRequest.setCreativeId(creativeId);
	}
	
	/**
	 * @param ip
	 */
	void setIp(String ip) {
		adRequest.setIp(ip);
	}
	
	/**
	 * @param overrideAdUrlForAdView
	 */
	void setOverrideAdUrlForAdView(String overrideAdUrlForAdView) {
		this.overrideAdUrlForAdView = overrideAdUrlForAdView;
	}
	
	/**
	 * configure a hostname/IP for activity requests from this DorrarixFullScreenAdView only
	 * 
	 * @param requestedAdUrlForAdView
	 */
	public void setRequestedAdUrlForAdView(String requestedAdUrlForAdView) {
		adRequest.setRequestedAdUrlForAdView(requestedAdUrlForAdView);
	}
	
	/*			******* INNER CLASSES ********										*/
	static class AdResponseHandler extends Handler {
		private static final String TAG = "DorrarixFullScreenAdView.AdResponseHandler";
		/**
		 * A weak reference, so pending messages do not keep the view alive. Once the view is
		 * collected, messages are dropped.
		 */
		WeakReference<DorrarixFullScreenAdView> adviewReference;
		
		private AdResponseHandler() {}
		
		@Override
		public void handleMessage(Message msg) {
			DorrarixFullScreenAdView adview = adviewReference.get();
			if (adview != null) {
				// Any response, success or failure, ends the current request before it is handled.
				adview.adRequest.cancelRequest();
				String action = msg.getData().getString("type");
				if (action.equals("success")) {
					// instrument part 1
					String instrumentationPath = adview.instrumentation.startGroup(adview.instrumentationGroup, DorrarixInstrumentation.ADVIEW);
					instrumentationPath = adview.instrumentation.benchmarkStart(instrumentationPath, "handle_response");
					try {
						instrumentationPath = adview.instrumentation.benchmarkStart(instrumentationPath, "a_decode_json");
												
						// instrument other stuff
						adview.rawResponse = msg.getData().getString("response");
						adview.instrumentation.addInfo(adview.rawResponse, "raw_json", adview.instrumentationGroup);
						
						// decode the JSON
						JSONObject reader = new JSONObject(adview.rawResponse);
						adview.creatives = reader.getJSONArray("creatives");
						// With an empty creatives array nothing is loaded and no listener is
						// called, so hasAd stays false.
						if (adview.creatives.length() > 0) {
							adview.nCreative = 0;
						
							// instrument part 2
							adview.instrumentation.addInfo(adview.creatives.getJSONObject(adview.nCreative), "decoded_json", adview.instrumentationGroup);
							
							// build the creative
							JSONObject creative = adview.creatives.getJSONObject(adview.nCreative);
							
							// build the event urls
							instrumentationPath = adview.instrumentation.benchmarkStart(instrumentationPath, "b_build_models");
							try {
								JSONObject eventUrls = creative.getJSONObject("eventUrls");
								// onShow is parsed in its own try, so a missing or bad onShow
								// array does not stop onTouch from being read. A missing eventUrls
								// object leaves both lists empty, and the ad still loads.
								try {
									JSONArray onShow = eventUrls.getJSONArray("onShow");
									for (int i = 0; i < onShow.length(); i++) {
										adview.onShowUrls.add(onShow.getString(i));
									}
								} catch (Exception e) {}
								JSONArray onTouch = eventUrls.getJSONArray("onTouch");
								for (int j = 0; j < onTouch.length(); j++) {
									adview.onTouchUrls.add(onTouch.getString(j));
								}
							} catch (Exception e) {}
							instrumentationPath = adview.instrumentation.benchmarkFinishPath(instrumentationPath);
							
							// instantiate the appropriate custom view
							instrumentationPath = adview.instrumentation.benchmarkStart(instrumentationPath, "c_build_creative");
								// determine ad type
								instrumentationPath = adview.instrumentation.benchmarkStart(instrumentationPath, "a_determine_type");
									JSONObject adProps = creative.getJSONObject("props");
			
									String adType = creative.getString("type");
								instrumentationPath = adview.instrumentation.benchmarkFinishPath(instrumentationPath);
								// obtain custom view from pool based on ad type
								instrumentationPath = adview.instrumentation.benchmarkStart(instrumentationPath, "b_get_view");
									// Only "html" creatives are built. Any other type throws into
									// the catch below, which reports onFailedLoad with code 0.
									if (adType.equals("html")) {
										adview.mHTMLPagePool.getHTMLPage(adview).loadAd(adProps.getString("html"));
									} else {
										throw new Exception("Unsupported ad type");
									}
									instrumentationPath = adview.instrumentation.benchmarkFinishPath(instrumentationPath);
									
							instrumentationPath = adview.instrumentation.benchmarkFinishPath(instrumentationPath);
						}
						
						// instrument final stuff
						adview.instrumentation.benchmarkFinishPath(instrumentationPath);
					} catch (Exception e) {
						// Closes the benchmark paths still open when the failure happened, and the
						// group, before listeners hear of it.
						instrumentationPath = adview.instrumentation.benchmarkFinishPath(instrumentationPath);
						instrumentationPath = adview.instrumentation.benchmarkFinishPath(instrumentationPath);
						adview.instrumentation.benchmarkFinishPath(instrumentationPath);
						adview.instrumentation.finishGroup(adview.instrumentationGroup);
						
						Iterator<DorrarixFullScreenAdViewListener> iterator = adview.listeners.iterator();
						while (iterator.hasNext()) {
							DorrarixFullScreenAdViewListener listener = iterator.next();
							if (listener != null) {
								// Code 0 marks a parse or creative failure here. Server failures
								// pass on the errorCode from the message instead.
								listener.onFailedLoad(adview, 0);
							}
						}
					}
				} else if (action.equals("failure")) {
					int errorCode = msg.getData().getInt("errorCode");
					Iterator<DorrarixFullScreenAdViewListener> iterator = adview.listeners.iterator();
					while (iterator.hasNext()) {
						DorrarixFullScreenAdViewListener listener = iterator.next();
						if (listener != null) {
							listener.onFailedLoad(adview, errorCode);
						}
					}
				}
			}
		}

		void setAdView(DorrarixFullScreenAdView adview) {
			adviewReference = new WeakReference<DorrarixFullScreenAdView>(adview);
		}
	}
	
	static class RemoteConfigReadyHandler extends Handler {
		WeakReference<DorrarixFullScreenAdView> adviewReference;
		
		private RemoteConfigReadyHandler() {}
		
		@Override
		public void handleMessage(Message msg) {
			DorrarixFullScreenAdView adview = adviewReference.get();
			if (adview != null) {
				// The URL lists are created fresh just before each request, because the response
				// handler appends to them and reset() sets them to null.
				adview.onShowUrls = new ArrayList<String>();
				adview.onTouchUrls = new ArrayList<String>();
				adview.getAd();
			}
		}
		
		void setAdView(DorrarixFullScreenAdView adview) {
			adviewReference = new WeakReference<DorrarixFullScreenAdView>(adview);
		}
	}
	
	/**
	 * waits up to 10 seconds for the remote config, then signals the RemoteConfigReadyHandler
	 */
	class WaitForRemoteConfigThread implements Runnable	{
		private WaitForRemoteConfigThread() {}
		
		@Override
		public void run() {
			Long startTime = System.currentTimeMillis();
			try {
				while (controller.isRemoteConfigSet() != 1 && System.currentTimeMillis() - startTime < 10000L) Thread.sleep(50);
			} catch (Exception e) {
				return;
			}
			
			// The request is posted to the handler, so getAd() runs on the looper of the thread
			// that built this view, not on this worker thread.
			rcHandler.sendEmptyMessage(0);
		}
	}
	
}
