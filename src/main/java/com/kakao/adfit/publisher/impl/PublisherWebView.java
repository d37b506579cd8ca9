/*
 * Hosts HTML content in a configured WebView and reports its loading life cycle to listeners the
 * caller registers. The constructor runs configure, which sets up JavaScript, caching, scrolling,
 * touch focus and the page and chrome clients. The page client then drives state: each page start
 * arms a 30 second timer thread and, when enabled, a progress dialog, and a finished page cancels
 * both, marks the page loaded and calls the ready listener. Scripts passed to injectJavaScript run
 * only after that loaded flag is set. Link clicks go to an in-app browser activity, and the close
 * listener fires when the hosting activity resumes.
 */
package com.kakao.adfit.publisher.impl;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.kakao.adfit.common.report.ErrorReporter;
import com.kakao.adfit.common.util.ReflectionUtils;
import com.kakao.adfit.common.util.UserAgentProvider;
import com.kakao.adfit.common.inappbrowser.activity.IABActivity;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class PublisherWebView extends WebView {
	static final String TAG = PublisherWebView.class.getSimpleName();

	/**
	 * Set only by onPageFinished, and only to true; while false, injectJavaScript drops every
	 * script.
	 */
	private AtomicBoolean pageLoaded = new AtomicBoolean(false);
	/**
	 * Groups four callbacks that the getters and setters read and write directly; the tap listener
	 * is kept apart in tapListener.
	 */
	private ListenerHolder listeners = new ListenerHolder();
	private GestureDetector gestureDetector;
	private TapListener tapListener;

	static class ListenerHolder {
		private ReadyListener readyListener;
		private OpenListener openListener;
		private CloseListener closeListener;
		private ErrorListener errorListener;
	}

	/**
	 * Forwards single taps to the tap listener and returns its result, or false when none is set;
	 * dispatchTouchEvent ignores that return value, so a tap never keeps the WebView from handling
	 * the event.
	 */
	final private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (getOnGestureSingleTapUpListener() != null) {
				return getOnGestureSingleTapUpListener().onSingleTapUp(e);
			}
			return false;
		}
	};

	private WebChromeClient chromeClient = new WebChromeClient() {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			if (null == view) {
				return false;
			}

			try {
				final AlertDialog alertDialog = new AlertDialog.Builder(view.getContext()).
						setTitle(url).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						}).setCancelable(false).create();
				alertDialog.show();
			} catch (Exception e) {
				// ignore
			}
			// Returns true even when building or showing the dialog threw, so the default alert is
			// not shown as well.
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				AdCommon.debug(TAG, "Contents has been loaded");
			}
		}

		@Override
		public void onShowCustomView(View view, android.webkit.WebChromeClient.CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			if (view instanceof FrameLayout) {
				FrameLayout frame = (FrameLayout) view;
				View focusView = frame.getFocusedChild();

				if (focusView instanceof VideoView) {
					VideoView videoView = (VideoView) focusView;
					frame.removeView(videoView);
					videoView.start();
				}
			}
		}

	};

	class PageWebViewClient extends WebViewClient {

		/**
		 * True from construction until a page finishes or fails; the timer thread reads it after
		 * its sleep to tell a stalled load from a completed one.
		 */
		AtomicBoolean loading = null;

		protected static final long TIMEOUT_MS = 30 * 1000; // 30sec

		public PageWebViewClient() {
			super();
			loading = new AtomicBoolean(true);
		}

		Thread timeoutThread = null;

		/**
		 * Interrupting a live thread wakes it from its sleep, so it takes the interrupted branch
		 * and posts no timeout error; a thread that has already ended is left alone.
		 */
		private void cancelTimeout() {
			// cancel timeout
			if ((timeoutThread != null) && timeoutThread.isAlive()) {
				timeoutThread.interrupt();
				timeoutThread = null;
			}
		}

		ProgressDialog progressDialog = null;

		private void dismissProgress() {
			if ((progressDialog != null) && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onLoadResource(final WebView view, String url) {
			AdCommon.debug(TAG, "Loaded resource: " + url);
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(final WebView view, String url) {
			AdCommon.debug(TAG, "[onPageFinished] " + url);

			loading.set(false);

			PublisherWebView adView = null;
			if (view instanceof PublisherWebView) {
				adView = (PublisherWebView) view;
			}
			// If the AD view is null, ignore event
			if (adView == null) {
				return;
			}

			view.requestLayout();
			view.invalidate();

			cancelTimeout();

			// hide progress bar
			try {
				if (showLoadingDialog) {
					dismissProgress();
				}
			} catch (Exception ex) {
				AdCommon.debug(TAG, ex.toString(), ex);
			}

			PublisherWebView.this.setPageLoaded(true);
			if (PublisherWebView.this.getOnReadyListener() != null) {
				PublisherWebView.this.getOnReadyListener().onReady();
			}
		}

		@Override
		public void onPageStarted(final WebView view, String url, Bitmap favicon) {
			try {
				// casting...
				final PublisherWebView adView = (view instanceof PublisherWebView) ? (PublisherWebView) view : null;

				cancelTimeout();

				// If the AD view is null, ignore event
				if (adView == null) {
					return;
				}

				// Each page start is loading until it finishes or fails.
				loading.set(true);
				timeoutThread = new Thread("CheckIfContentDelayLoading") {
					@Override
					public void run() {
						final long startThreadTime = System.currentTimeMillis();
						try {
							AdCommon.debug(TAG, "++++++++++++++++++++ Contents Loading ++++++++++++++++++++");
							// Sleeps TIMEOUT_MS, which is 30 * 1000 = 30000 ms; an interrupt from
							// cancelTimeout ends the sleep early.
							sleep(TIMEOUT_MS);
						} catch (InterruptedException e) {
							AdCommon.debug(TAG, "++++++++++++++++++++ Thread has been interrupted ++++++++++++++++++++");
							// The catch cleared the flag; set it again for the check below.
							interrupt();
						}

						// Thread.interrupted() reads and clears the flag that the catch block set
						// again, separating a cancelled wait from a full 30 s sleep.
						if (Thread.interrupted()) {
							final long endThreadTime = System.currentTimeMillis();
							AdCommon.debug(TAG, (endThreadTime - startThreadTime) + " Millis");
							// Thread has been interrupted
						} else {
							final long endThreadTime = System.currentTimeMillis();
							AdCommon.debug(TAG, (endThreadTime - startThreadTime) + " Millis");
							// check out content state
							if (loading.get() == true) {
								// not loaded
								AdCommon.debug(TAG, "++++++++++++++++++++ Thread timeout ++++++++++++++++++++");

								// The error listener is called on the main looper, not on this
								// timer thread.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										if (adView.getOnErrorListener() != null) {
											adView.getOnErrorListener().onError("Content Loading", "Timeout");
										}
									}
								});
							} else {
								AdCommon.debug(TAG, "++++++++++++++++++++ Success Loading ++++++++++++++++++++");
							}
						}
					}
				};

				int priority = timeoutThread.getPriority();
				try {
					// Uses the priority held in AdRefresher.currentThreadPriority; if reading or
					// applying it throws, the thread's original priority is restored.
					timeoutThread.setPriority(AdRefresher.currentThreadPriority.get());
				} catch (Exception e) {
					// fall back to the default priority
					timeoutThread.setPriority(priority);
				}

				timeoutThread.start();

				// Show Progress
				if (showLoadingDialog) {
					// Back cancels the dialog, and cancelling stops the page load. The dialog of an
					// earlier start (a redirect) is dismissed first.
					dismissProgress();
					progressDialog = ProgressDialog.show(adView.getContext(), "",
							"페이지를 불러오고 있습니다.\n잠시만 기다려주세요.", false);

					// Back cancels the dialog, which calls stopLoading on the view that started
					// the load.
					progressDialog.setCancelable(true);
					progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							AdCommon.debug(TAG, "Close window before expandable ad loaded");
							try {
								adView.stopLoading();
							} catch (Exception e) {
								ErrorReporter.getInstance().report(e);
							}
						}
					});
				}

			} catch (Exception e) {
				AdCommon.debug(TAG, e.toString(), e);
				ErrorReporter.getInstance().report(e);
			}

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Clearing loading and cancelling the timer stop the later timeout error; this handler
			// only logs the failure and calls no listener.
			loading.set(false);

			cancelTimeout();

			// hide progress bar
			try {
				if (showLoadingDialog) {
					dismissProgress();
				}
			} catch (Exception ex) {
				AdCommon.debug(TAG, ex.toString(), ex);
			}

			AdCommon.debug(TAG, "Error: " + description);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			PublisherWebView adView = null;
			if (view instanceof PublisherWebView) {
				adView = (PublisherWebView) view;
			}
			// If the AD view is null, ignore event
			if (adView != null) {
				String visibility = adView.isShown() ? "F" : "B";
				AdCommon.debug(TAG, "[shouldOverrideUrlLoading] " + url + (url.contains("?") ? "&" : "?") + "b=" + visibility);

				// openInAppBrowser always returns true, so the WebView never loads the clicked
				// link itself.
				return adView.openInAppBrowser(url + (url.contains("?") ? "&" : "?") + "b=" + visibility);

			}

			// Returning false lets a WebView of another class load the URL normally.
			return false;
		}
	}

	public PublisherWebView(Context context) {
		this(context, false);
	}

	public PublisherWebView(Context context, boolean showLoading) {
		// Exceptions from configure are reported, not thrown, so the view can be left partly
		// configured; showLoadingDialog is assigned last and stays false if an earlier step
		// failed.
		super(context, null, -1);

		try {
			configure(context, showLoading);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	private boolean showLoadingDialog;

	@SuppressWarnings("deprecation")
	private static void disableOverScroll(WebView webView) {
		Class<?> webViewClass = webView.getClass();
		try {
			// 거절(OVER_SCROLL_NEVER) 결과 처리
			Integer overScrollRefuse = (Integer) webViewClass.getField("OVER_SCROLL_NEVER").get(webView);
			Method method = ReflectionUtils.getMethod(webViewClass, "setOverScrollMode", Integer.TYPE);
			if (method != null) {
				ReflectionUtils.invoke(webView, method, overScrollRefuse);
			}
		} catch (Exception e) {
			// 무시
		}
	}

	/**
	 * 3.0 Honeycomb
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void setSoftwareLayer(PublisherWebView view) {
		try {
			// Calls setLayerType(LAYER_TYPE_SOFTWARE, null) by reflection; configure uses it only
			// below Jelly Bean, and failures are ignored.
			Method method = ReflectionUtils.getMethod(WebView.class, "setLayerType", Integer.TYPE, Paint.class);
			if (method != null) {
				ReflectionUtils.invoke(view, method, View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (Exception e) {
			// ignore
		}
	}

	private boolean isVideoFile(String url) {
		return (".mov".endsWith(url) || ".avi".endsWith(url) || ".mpg".endsWith(url) || ".mpeg".endsWith(url)
				|| ".wmv".endsWith(url) || ".wma".endsWith(url) || ".mp4".endsWith(url) || ".3pg".endsWith(url));
	}

	private boolean getPageLoaded() {
		return pageLoaded.get();
	}

	private void setPageLoaded(boolean loaded) {
		pageLoaded.getAndSet(loaded);
	}

	/**
	 * The script runs only if the page has loaded, but the drawing cache and child views are
	 * cleared either way.
	 */
	public void clearContent() {
		// body 영역 날리고
		this.injectJavaScript("document.body.innerHTML='';");
		destroyDrawingCache();
		removeAllViews();
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void configure(Context context, boolean showLoadingDialog) {
		this.setFocusable(false);
		this.setFocusableInTouchMode(true);
		this.setBackgroundColor(Color.TRANSPARENT);

		// apply configure
		final WebSettings webSettings = this.getSettings();

		// JS
		webSettings.setJavaScriptEnabled(true);

		webSettings.setUserAgentString(UserAgentProvider.getUserAgent(context));

		// set DOM Storage
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			webSettings.setDomStorageEnabled(true);
		}

		// When window is on, set this true.
		webSettings.setSupportMultipleWindows(false);

		// 기기에 폼 데이터를 저장하지 않음
		webSettings.setSavePassword(false);

		// set encoding
		webSettings.setDefaultTextEncodingName("utf-8");

		webSettings.setLoadsImagesAutomatically(true);

		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);

		webSettings.setAllowFileAccess(true);

		// scroll bar disable
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);

		setCache(AdCommon.isUseAdCache());

		// 9 이상 부터
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

			AdCommon.debug(TAG, "Disable WebView Overscroll");
			// Over-scroll is disabled only on API 9 and above.
			disableOverScroll(PublisherWebView.this);
		}

		// Use a software layer before Jelly Bean
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setSoftwareLayer(PublisherWebView.this);
		}

		// Take focus on touch down and up
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});

		// The client reads showLoadingDialog from this view when its callbacks run, so assigning
		// the flag after the client is created still takes effect.
		PageWebViewClient pageWebViewClient = new PageWebViewClient();

		// Client Setting
		this.setWebViewClient(pageWebViewClient);
		this.setWebChromeClient(chromeClient);

		gestureDetector = new GestureDetector(getContext(), gestureListener);

		this.showLoadingDialog = showLoadingDialog;
	}

	/**
	 * Runs the given script once the page has loaded
	 */
	public void injectJavaScript(String javascriptCommand) {

		// The script becomes a javascript: URL and runs through super.loadUrl; a call made before
		// the first page finishes is dropped without error.
		String javascriptUrl = "javascript:" + javascriptCommand;
		if (URLUtil.isJavaScriptUrl(javascriptUrl)) {
			try {
				if (getPageLoaded()) {
					AdCommon.debug(TAG, "[InjectJavaScript] " + javascriptCommand);
					super.loadUrl(javascriptUrl);
				}
			} catch (Exception ex) {
				AdCommon.debug(TAG, ex.toString(), ex);
			}
		}
	}

	// Opens the URL in the in-app browser
	public boolean openInAppBrowser(String url) {

		try {
			// NEW_TASK lets a non-activity context start the browser; CLEAR_TOP and SINGLE_TOP
			// reuse an existing browser instance with the new URL.
			Intent inAppBrowserIntent = new Intent(this.getContext(), IABActivity.class);
			inAppBrowserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			inAppBrowserIntent.putExtra("inAppBrowserUrl", url);

			PendingIntent pendingIntentInAppBrowser = PendingIntent.getActivity(this.getContext(), 0,
					inAppBrowserIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			pendingIntentInAppBrowser.send();
			// The close callback is registered only after send succeeds; if sending throws, the
			// error is reported and no callback is registered.
			notifyCloseOnReturn();
		} catch (Throwable t) {
			ErrorReporter.getInstance().report(t);
		}

		return true;
	}

	// The in-app browser is closed when the activity showing this view resumes; the close
	// listener is told then, before the window shows again.
	private void notifyCloseOnReturn() {
		// Each call registers its own callback, so two opens before one resume give two onClose
		// calls when the activity comes back.
		final Application application = (Application) getContext().getApplicationContext();
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				// Matches only when the view's context is the resumed activity itself; the
				// callback removes itself first, so it fires once.
				if (activity == getContext()) {
					application.unregisterActivityLifecycleCallbacks(this);
					if (getOnCloseListener() != null) {
						getOnCloseListener().onClose();
					}
				}
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
			public void onActivityDestroyed(Activity activity) {}
		});
	}

	public void loadHtmlContent(String htmlContent) {
		String adUrl = AdCommon.getAdUrl();

		String scheme = adUrl.substring(0, adUrl.indexOf(":"));
		String homeUrl = scheme + "://" + AdCommon.displayHost + "/";

		this.loadDataWithBaseURL(homeUrl, htmlContent, "text/html", "utf-8", null);
	}

	/**
	 * webview close
	 */
	@Override
	public void destroy() {

		// body 영역 삭제
		clearContent();

		chromeClient = null;

		// detach listeners
		setOnKeyListener(null);

		// dispatchTouchEvent checks for null, so touches after destroy skip the detector.
		gestureDetector = null;

		super.destroy();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		try {
			// The detector sees every event before the WebView; its errors are ignored so that
			// touch handling goes on.
			if (gestureDetector != null) {
				gestureDetector.onTouchEvent(event);
			}
		} catch (Exception e) {
			// ignore
		}

		return super.dispatchTouchEvent(event);

	}

	protected Display getDefaultDisplay() {
		final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		return windowManager.getDefaultDisplay();
	}

	// get Close Listener
	public CloseListener getOnCloseListener() {
		return this.listeners.closeListener;
	}

	// get Error Listener
	public ErrorListener getOnErrorListener() {
		return listeners.errorListener;
	}

	public TapListener getOnGestureSingleTapUpListener() {
		return tapListener;
	}

	// get onOpenListener
	public OpenListener getOnOpenListener() {
		return this.listeners.openListener;
	}

	// get Ready Listener
	public ReadyListener getOnReadyListener() {
		return this.listeners.readyListener;
	}

	public int getOrientation() {
		// Maps rotations to degrees: 0 to 0, 90 to 90, 180 to 180 and 270 to -90. Any other value
		// is returned unchanged.
		int result = 0;

		Display display = getDefaultDisplay();

		result = display.getOrientation();
		if (result == Surface.ROTATION_0) {
			result = 0;
		} else if (result == Surface.ROTATION_90) {
			result = 90;
		} else if (result == Surface.ROTATION_180) {
			result = 180;
		} else if (result == Surface.ROTATION_270) {
			result = -90;
		}

		return result;
	}

	/**
	 * onPause, onResume call
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		// INVISIBLE and GONE both pause the page; onResume and onPause are called by reflection,
		// and failures are ignored.
		super.onWindowVisibilityChanged(visibility);
		try {
			// Follows the window visibility passed in: a hidden window pauses the page.
			if (visibility == View.VISIBLE) {
				WebView.class.getMethod("onResume").invoke(this);
			} else {
				WebView.class.getMethod("onPause").invoke(this);
			}
		} catch (Exception ex) {
			// do nothing
		}
	}

	/**
	 * Show or hide AD cache setting
	 */
	public void setCache(boolean isUseCache) {
		// True uses the default cache mode and enables the drawing cache; false stops caching and
		// clears the cache, including files on disk.
		if (isUseCache) {
			this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			this.setDrawingCacheEnabled(true);
		} else {
			this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			this.clearCache(true);
			this.setDrawingCacheEnabled(false);
		}
	}

	/**
	 * Setting Adview Close Listener
	 */
	public void setOnCloseListener(CloseListener listener) {
		this.listeners.closeListener = listener;
	}

	/**
	 * Setting AD view error Listener
	 */
	public void setOnErrorListener(ErrorListener errorListener) {
		this.listeners.errorListener = errorListener;
	}

	public void setOnGestureSingleTapUpListener(TapListener tapListener) {
		this.tapListener = tapListener;
	}

	/**
	 * Setting Open Default Browser Listener
	 */
	public void setOnOpenListener(OpenListener listener) {
		this.listeners.openListener = listener;
	}

	/**
	 * Setting Adview Ready Listener
	 */
	public void setOnReadyListener(ReadyListener listener) {
		this.listeners.readyListener = listener;
	}

	/**
	 * Adview Open Listener
	 */
	public interface OpenListener {
		void onOpen();
	}

	/**
	 * AD close Listener
	 */
	public interface CloseListener {
		void onClose();
	}

	/**
	 * Adview error Listener
	 */
	public interface ErrorListener {
		void onError(String module, String message);
	}

	/**
	 * Adview Ready Listener
	 */
	public interface ReadyListener {
		void onReady();
	}

	/**
	 * Unlike the other listeners, its result is returned from the gesture listener's single-tap
	 * handler.
	 */
	public interface TapListener {
		boolean onSingleTapUp(MotionEvent e);
	}

}
