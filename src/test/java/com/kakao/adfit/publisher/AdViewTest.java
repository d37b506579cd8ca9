/*
 * Robolectric tests of the AdFit AdView against the stub server, whose AdFitAds side records every
 * ad request and click trace as parameter maps. Before each test, setUp clears the static ad cache
 * through reflection, turns on test mode and points the ad and display hosts at the stub, then
 * makes the activity's window visible. The tests run in real time: await and waitMs poll every 50
 * ms, running the main looper between sleeps, so the view's background requests and its posted
 * main-thread work both move forward. showNext takes the part of the web view engine by finishing
 * each page the view loads. Listener calls end up as strings in events and are checked in order.
 */
package com.kakao.adfit.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kakao.adfit.common.inappbrowser.activity.IABActivity;
import com.kakao.adfit.publisher.impl.AdCache;
import com.kakao.adfit.publisher.impl.AdCommon;
import com.kakao.adfit.publisher.impl.AdError;
import com.kakao.adfit.publisher.impl.AdItem;
import com.kakao.adfit.publisher.impl.PublisherWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import stub.AdFitAds;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
	private static final String SLOT = "banner-1";
	/**
	 * Host and port of the stub server, used for the ad and display hosts and in the URLs the
	 * tests expect.
	 */
	private static final String SERVER = StubServer.HOST + ":" + StubServer.PORT;

	private ActivityController<Activity> controller;
	private AdView adView;
	private final List<String> events = new ArrayList<>();

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
		AdFitAds.addSlot(SLOT, "320x50");
	}

	@Before
	public void setUp() throws Exception {
		// AdCache is static: each test starts with nothing cached
		Method cache = AdCache.class.getDeclaredMethod("cache", AdItem.class);
		cache.setAccessible(true);
		cache.invoke(null, (Object) null);
		// Test mode lets start() use a one-second refresh, which is below the 10 s that
		// requestIntervalAndAdSizeRules shows when test mode is off.
		AdCommon.testMode = true;
		AdCommon.adUrl = "http://" + SERVER + "/adfit/ad";
		AdCommon.displayHost = SERVER;
		controller = Robolectric.buildActivity(Activity.class).setup();
		// as the window manager does once the activity shows: its window becomes visible
		controller.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@After
	public void tearDown() {
		// Destroyed so its refresher stops requesting while later tests run.
		if (adView != null) {
			adView.destroy();
		}
		AdCommon.testMode = false;
	}

	/** An AdView for the slot, refreshing every second, on the activity's screen. */
	private void start(String clientId) {
		// Any earlier view is destroyed first, so only one view requests at a time and requests()
		// counts only this one.
		if (adView != null) {
			adView.destroy();
		}
		adView = new AdView(controller.get());
		adView.setClientId(clientId);
		adView.setRequestInterval(1);
		adView.setOnAdLoadedListener(() -> events.add("loaded"));
		adView.setOnAdClickedListener(() -> events.add("clicked"));
		adView.setOnAdClosedListener(() -> events.add("closed"));
		// Failures are stored as the error and message joined by a space, the form the failure
		// asserts compare against.
		adView.setOnAdFailedListener((error, message) -> events.add(error + " " + message));
		controller.get().setContentView(adView);
	}

	/** Waits for the next creative put in a web view, then finishes its page as the web view would. */
	private PublisherWebView showNext() {
		PublisherWebView webView = await(() -> {
			// nextIndex points at the web view that takes the next creative; it is only ready once
			// loadDataWithBaseURL has been called on it.
			PublisherWebView v = adView.webViews == null ? null : adView.webViews[adView.nextIndex];
			return v != null && shadowOf(v).getLastLoadDataWithBaseURL() != null ? v : null;
		});
		// a device's web view engine makes the view clickable and finishes the page; Robolectric's does neither
		webView.setClickable(true);
		// Finishing the page is what lets the view show this creative, and idle then runs the work
		// it posts to the main looper.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
		idle();
		return webView;
	}

	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The release comes 50 ms after the press, so the view sees a short tap at (x, y).
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T> T await(Supplier<T> check) {
		long end = System.currentTimeMillis() + 10000;
		// Polls every 50 ms, running the main looper each round, for up to 10 s. It returns the
		// first result that is neither null nor FALSE, so one method serves both yes-or-no checks
		// and lookups; a timeout fails the test.
		for (T value = null; ; waitMs(50)) {
			if ((value = check.get()) != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
		}
	}

	private static void waitMs(long ms) {
		long end = System.currentTimeMillis() + ms;
		// do-while, so even a short wait runs the looper and sleeps at least once; the sleep is
		// always 50 ms, whatever ms is.
		do {
			idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	private static long requests() {
		// Only requests for SLOT are counted, so a view for another client id does not affect the
		// result.
		return AdFitAds.requests().stream().filter(r -> SLOT.equals(r.get("id"))).count();
	}

	private static Map<String, String> lastRequest() {
		List<Map<String, String>> all = AdFitAds.requests();
		// The newest request made by any slot; it throws if the server has recorded none.
		return all.get(all.size() - 1);
	}

	@Test
	public void bannerShowsTheServersCreativeAndRefreshes() {
		start(SLOT);
		PublisherWebView first = showNext();
		// Creatives are loaded with the display host as their base URL, and the data carries this
		// slot's landing link.
		assertEquals("http://" + SERVER + "/", shadowOf(first).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(first).getLastLoadDataWithBaseURL().data.contains("/adfit/landing?id=" + SLOT));
		assertSame(first, adView.getActiveView());
		assertEquals(List.of("loaded"), events);
		assertEquals("2.4.2", lastRequest().get("X-SDK-Version"));

		PublisherWebView second = showNext();
		assertSame(second, adView.getActiveView());
		assertEquals(List.of("loaded", "loaded"), events);
		// A refresh request carries rt, which the first request is not checked for.
		assertTrue(lastRequest().containsKey("rt"));
	}

	@Test
	public void tapSendsTheTraceWithOxyAndCallsTheClickListener() {
		start(SLOT);
		PublisherWebView webView = showNext();
		// (?s) lets . match across line breaks, so the whole creative is replaced by the value of
		// its n parameter; for example data containing landing?id=banner-1&n=7 gives "7".
		String n = shadowOf(webView).getLastLoadDataWithBaseURL().data.replaceAll("(?s).*[?&]n=(\\d+).*", "$1");

		tap(webView, 30, 20);

		Map<String, String> trace = await(() -> AdFitAds.traces().stream()
				.filter(m -> SLOT.equals(m.get("id")) && n.equals(m.get("n"))).findFirst().orElse(null));
		// The trace's oxy holds the tap point as XxY: a tap at (30, 20) gives 30x20.
		assertEquals("30x20", trace.get("oxy"));
		assertEquals(List.of("loaded", "clicked"), events);
		assertEquals(AdView.ViewState.OPENED, adView.getAdViewState());
	}

	@Test
	public void linkOpensTheInAppBrowserAndItsCloseIsReported() {
		start(SLOT);
		PublisherWebView webView = showNext();
		tap(webView, 5, 5);
		String link = "http://" + SERVER + "/adfit/landing?id=" + SLOT + "&n=1";

		// True means the view handled the link itself instead of letting the web view load it.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));

		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(IABActivity.class.getName(), intent.getComponent().getClassName());
		Activity browser = Robolectric.buildActivity(IABActivity.class, intent).setup().get();
		WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		// The in-app browser loads the landing with &b=F appended.
		assertEquals(link + "&b=F", shadowOf(page).getLastLoadedUrl());

		// the browser is closed: the ad's activity comes back
		controller.pause().stop().restart().start().resume();
		idle();
		assertEquals(List.of("loaded", "clicked", "closed"), events);
		assertEquals(AdView.ViewState.DEFAULT, adView.getAdViewState());
	}

	@Test
	public void pauseResumeAndDestroyStopAndRestartTheRequests() {
		start(SLOT);
		showNext();

		adView.pause();
		// The first wait lets a request already in flight finish; the next 1.5 s, longer than the
		// 1 s interval, must then add no request.
		waitMs(1500);
		long paused = requests();
		waitMs(1500);
		assertEquals(paused, requests());

		adView.resume();
		await(() -> requests() > paused);

		adView.destroy();
		// The short wait lets a request in flight finish before the baseline count is taken.
		waitMs(300);
		long destroyed = requests();
		assertNull(adView.getActiveView());
		waitMs(1500);
		assertEquals(destroyed, requests());
	}

	@Test
	public void requestIntervalAndAdSizeRules() {
		// Off, so the interval limits apply: 5 is raised to 10 and 300 is cut to 120.
		AdCommon.testMode = false;
		start(SLOT);
		adView.setRequestInterval(5);
		assertEquals(10, adView.getRequestInterval());
		adView.setRequestInterval(300);
		assertEquals(120, adView.getRequestInterval());

		adView.setAdUnitSize("320x100");
		// The container of a 320x100 unit is 100 high.
		assertEquals(100, adView.getChildAt(0).getLayoutParams().height);
		// a view smaller than the ad unit stops its requests
		adView.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
		// Called directly, because the measured 320 by 50 is what the view checks against the 320
		// by 100 unit.
		adView.onGlobalLayout();
		assertEquals(AdError.AD_DOWNLOAD_ERROR_FAILTODRAW
				+ " AdFit view should be displayed at least 320 DIP x 100DIP resolution. Stop Ad Request.", events.get(0));
		assertNull(adView.adRefresher);
		// added to its parent again, it stays stopped, with its one container
		ViewGroup parent = (ViewGroup) adView.getParent();
		parent.removeView(adView);
		parent.addView(adView);
		// Re-attaching neither restarts the refresher nor adds a second container.
		assertNull(adView.adRefresher);
		assertEquals(1, adView.getChildCount());
	}

	@Test
	public void prioritiesCanBeSetBeforeTheViewIsShown() {
		AdView early = new AdView(controller.get());
		// The view has no content and is not attached; the setters must work at that stage.
		early.setThreadPriority(Thread.MAX_PRIORITY);
		early.setWebViewRenderPriority(WebSettings.RenderPriority.HIGH);
		assertEquals(WebSettings.RenderPriority.HIGH, early.getWebViewRenderPriority());
	}

	@Test
	public void aHiddenWindowStopsTheRequestsAndPausesTheAd() {
		start(SLOT);
		PublisherWebView webView = showNext();
		// the app goes to the background: its window is hidden, its views stay VISIBLE
		controller.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(false);
		waitMs(1500);
		long hidden = requests();
		waitMs(1500);
		assertEquals(hidden, requests());
		assertTrue(shadowOf(webView).wasOnPauseCalled());
	}

	@Test
	public void aRedirectKeepsOneLoadingDialogAndNoTimeoutButALaterStalledPageTimesOut() {
		// A PublisherWebView on its own, not in an AdView; its errors go to events as module and
		// message joined by a space.
		PublisherWebView webView = new PublisherWebView(controller.get(), true);
		webView.setOnErrorListener((module, message) -> events.add(module + " " + message));
		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageStarted(webView, "http://" + SERVER + "/", null);
		// The first page finishes normally, so the pages that follow are later ones.
		client.onPageFinished(webView, "http://" + SERVER + "/");
		// a later page starts, and a redirect starts it again
		client.onPageStarted(webView, "http://" + SERVER + "/a", null);
		Dialog first = ShadowDialog.getLatestDialog();
		client.onPageStarted(webView, "http://" + SERVER + "/b", null);
		// The redirect's start must not leave a second loading dialog: the first one is no longer
		// showing.
		assertFalse(first.isShowing());
		// Half a second after the redirect no timeout has been reported.
		waitMs(500);
		assertEquals(List.of(), events);
		// the redirected page stalls for 30 s
		waitMs(29500);
		await(() -> !events.isEmpty());
		assertEquals(List.of("Content Loading Timeout"), events);
	}

	@Test
	public void fadeHidesTheOldAdThenSwapsAndShowsTheNext() {
		start(SLOT);
		adView.setAnimationType(AdView.AnimationType.FADE);
		showNext();

		PublisherWebView second = showNext();
		// the hide animation played on the view; its end swapped the ads and started the show
		assertTrue(adView.getAnimationHide() instanceof AlphaAnimation);
		// The hide animation has ended and the show has begun, with the new web view active.
		assertTrue(adView.getAnimationHide().hasEnded());
		assertTrue(adView.getAnimationShow().hasStarted());
		assertSame(second, adView.getActiveView());
	}

	@Test
	public void noAdAndHttpFailureReachTheFailedListener() {
		start("slot-without-ads");
		await(() -> !events.isEmpty());
		// With no ad, the failure reports the NOAD code as both error and message.
		assertEquals(AdError.AD_DOWNLOAD_ERROR_NOAD + " " + AdError.AD_DOWNLOAD_ERROR_NOAD, events.get(0));

		events.clear();
		// A path the server answers with 404, which the view reports as HTTPFAILED with the status
		// in the message.
		AdCommon.adUrl = "http://" + SERVER + "/adfit/none";
		start(SLOT);
		await(() -> !events.isEmpty());
		assertEquals(AdError.AD_DOWNLOAD_ERROR_HTTPFAILED + " server doesn't response : 404", events.get(0));
	}
}
