/*
 * Tests DorrarixFullScreenAdView against the stub ad server under Robolectric. It stands in for
 * the WebView engine by firing page-finished by hand, and it starts the browser activity from the
 * intent the view asked for. Listener callbacks are logged as strings in calls, and static flags
 * are restored after each test so later tests run with ads enabled and the remote config set.
 */
package com.dorrarix.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import stub.DorrarixAds;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DorrarixFullScreenAdViewTest {

	private Activity activity;
	private DorrarixFullScreenAdView view;
	private final List<String> calls = new ArrayList<String>();

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Before
	public void setUp() {
		DorrarixAds.requests.clear();
		DorrarixAds.events.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new DorrarixFullScreenAdView(activity);
		view.addDorrarixAdViewListener(new DorrarixFullScreenAdViewListener() {
			public void onFinishLoad(DorrarixFullScreenAdView v) { calls.add("finish"); }
			public void onFailedLoad(DorrarixFullScreenAdView v, int errorCode) { calls.add("failed " + errorCode); }
			public void onPresentAd(DorrarixFullScreenAdView v) { calls.add("present"); }
			public void onDismissAd(DorrarixFullScreenAdView v) { calls.add("dismiss"); }
		});
	}

	@After
	public void tearDown() {
		DorrarixFullScreenAdView.isDisplayed = false;
		Dorrarix.disableEmulatorAds = false;
		Dorrarix.getInstance().remoteConfigSet = 1;
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms for up to ten seconds. It idles the main looper between checks so that
		// callbacks posted by background work get to run.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Plays the WebView engine: the creative's page finishes loading. */
	private DorrarixWebView finishPageLoad() throws InterruptedException {
		await(() -> !view.mHTMLPagePool.pages.isEmpty());
		DorrarixWebView wv = view.mHTMLPagePool.pages.get(0).webview;
		// The loaded HTML must carry the marker text, which shows the page came from the stub's
		// creative.
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("for chatting-android"));
		// Robolectric does not run the page, so the finish is signalled by hand through the client
		// the view installed.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, "about:blank");
		return wv;
	}

	/** Starts the full-screen activity the view asked for. */
	private ActivityController<DorrarixBrowserActivity> startBrowser() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("fullscreen", intent.getStringExtra(activity.getPackageName() + ".type"));
		return Robolectric.buildActivity(DorrarixBrowserActivity.class, intent).setup();
	}

	@Test
	public void requestAdThenDisplayShowsTheAdReportsItsEventsAndDismisses() throws Exception {
		view.requestAd();
		DorrarixWebView wv = finishPageLoad();
		assertEquals("fullscreen", DorrarixAds.requests.get(0).get("size"));
		assertEquals(Arrays.asList("finish"), calls);

		assertTrue(view.displayRequestedAd());
		ActivityController<DorrarixBrowserActivity> browser = startBrowser();
		// Once the ad is displayed, the web view's top context is the browser activity.
		assertSame(browser.get(), wv.getTopContext());
		assertEquals(Arrays.asList("finish", "present"), calls);
		// A touch at (5, 5) must add a touch event beside the show event. Both events must carry
		// the request ID of the first event, which ties them to one ad.
		wv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		await(() -> DorrarixAds.events.size() == 2);
		String request = DorrarixAds.events.get(0).get("r");
		for (String e : Arrays.asList("show", "touch")) {
			assertTrue(e, DorrarixAds.events.stream().anyMatch(m -> e.equals(m.get("e")) && request.equals(m.get("r"))));
		}

		// Closing finishes the browser. Only once the browser is destroyed does the listener hear
		// dismiss, and only then does the view drop its ad and detach the web view.
		browser.get().findViewById(android.R.id.closeButton).performClick();
		assertTrue(browser.get().isFinishing());
		browser.pause().stop().destroy();
		assertEquals(Arrays.asList("finish", "present", "dismiss"), calls);
		assertFalse(view.hasAd());
		assertNull(wv.getParent());
	}

	@Test
	public void scriptDialogsOfAnAdNotDisplayedAreAnsweredAtOnce() throws Exception {
		view.requestAd();
		DorrarixWebView wv = finishPageLoad();
		final List<String> confirmed = new ArrayList<String>();
		JsResult.ResultReceiver receiver = r -> confirmed.add(String.valueOf(r.getResult()));
		wv.chromeClient.onJsAlert(wv, "", "alert", new JsResult(receiver));
		wv.chromeClient.onJsBeforeUnload(wv, "", "leave", new JsResult(receiver));
		// Alert and before-unload are confirmed at once, so the page is never left waiting on a
		// dialog nobody sees.
		assertEquals(Arrays.asList("true", "true"), confirmed);
		JsResult confirm = new JsResult(receiver);
		JsPromptResult prompt = new JsPromptResult(receiver);
		wv.chromeClient.onJsConfirm(wv, "", "confirm", confirm);
		wv.chromeClient.onJsPrompt(wv, "", "prompt", "x", prompt);
		// Confirm and prompt are cancelled instead.
		assertTrue(shadowOf(confirm).wasCancelled());
		assertTrue(shadowOf(prompt).wasCancelled());
	}

	@Test
	public void requestAndDisplayAdShowsTheAdOnceLoaded() throws Exception {
		view.requestAndDisplayAd();
		finishPageLoad();
		// Both callbacks come in order from a single page load, because requestAndDisplayAd
		// displays the ad as soon as loading ends.
		assertEquals(Arrays.asList("finish", "present"), calls);
		assertFalse(startBrowser().get().isFinishing());
		await(() -> DorrarixAds.events.size() == 1);
		assertEquals("show", DorrarixAds.events.get(0).get("e"));
	}

	@Test
	public void serverWithoutAnAdFailsTheLoad() throws Exception {
		// The "none" creative ID makes the stub return no ad. This reaches the listener as error
		// code 204, and no ad is kept.
		view.setCreativeId("none");
		view.requestAndDisplayAd();
		await(() -> !calls.isEmpty());
		assertEquals(Arrays.asList("failed 204"), calls);
		assertFalse(view.hasAd());
	}

	@Test
	public void requestWaitsForTheRemoteConfig() throws Exception {
		Dorrarix.getInstance().remoteConfigSet = 0;
		view.requestAd();
		// Sleeping and idling gives a request time to go out, but none may be sent while
		// remoteConfigSet is 0.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(DorrarixAds.requests.isEmpty());
		// Setting it to 1 releases the waiting request without a second call to requestAd.
		Dorrarix.getInstance().remoteConfigSet = 1;
		await(() -> DorrarixAds.requests.size() == 1);
	}

	@Test
	public void emulatorGetsNoAdOnlyWhenDisabled() throws Exception {
		// Marks the device as an emulator through its build fingerprint.
		ShadowBuild.setFingerprint("generic/sdk_gphone/emu:15");
		Dorrarix.disableEmulatorAds = true;
		view.requestAd();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(DorrarixAds.requests.isEmpty());
		Dorrarix.disableEmulatorAds = false;
		view.requestAd();
		await(() -> DorrarixAds.requests.size() == 1);
	}

	@Test
	public void untouchedVideoAutoplaysOncePerInterval() throws Exception {
		// The autoplay history is static, so it is cleared to keep playback from other tests from
		// counting against this one.
		DorrarixAdView.lastAutoplayTime.clear();
		view.requestAndDisplayAd();
		DorrarixWebView wv = finishPageLoad();
		DorrarixBrowserActivity browser = startBrowser().get();
		final List<String> hidden = new ArrayList<String>();
		CustomViewCallback callback = () -> hidden.add("hidden");
		FrameLayout video = new FrameLayout(browser);

		// The first autoplay is shown in the browser's custom-view slot and removed again on hide.
		wv.chromeClient.onShowCustomView(video, callback);
		assertSame(video, browser.ui.customView);
		wv.chromeClient.onHideCustomView();
		assertNull(browser.ui.customView);

		// A second untouched autoplay within the interval is refused: nothing is shown, and the
		// callback is told to hide the video.
		wv.chromeClient.onShowCustomView(video, callback);
		assertNull(browser.ui.customView);
		assertEquals(Arrays.asList("hidden"), hidden);

		// After a user touch, the same video may play at once.
		wv.touched = true;
		wv.chromeClient.onShowCustomView(video, callback);
		assertSame(video, browser.ui.customView);
	}
}
