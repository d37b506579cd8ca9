/*
 * Robolectric tests of AdView2, which requests an ad from the StubServer, shows it in an AdLayout
 * container, and handles clicks, dialogs, landing pages, video and timed closing. Tests pass slot
 * names such as IMAGE-UL as banner ids, and assertions check the requests and log URLs that the
 * StubServer records. The helpers pump the main looper in virtual time. until alternates real 20
 * ms sleeps with idling because loads finish on worker threads. shown waits for a new container
 * and fires the page-finished callback by hand. full builds a view the way the interstitial does.
 * Listener callbacks are recorded in events in call order.
 */
package kr.co.lanleno.dmpcontrol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.co.lanleno.dmpcontrol.action.LogAction;
import kr.co.lanleno.dmpcontrol.main.adContent;
import stub.LanlenoAds;

@RunWith(RobolectricTestRunner.class)
public class AdView2Test {
    /**
     * CopyOnWriteArrayList, so the HTTP server thread in the log test can add entries while the
     * test thread reads them.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    final AdListener listener = new AdListener() {
        public void onNewAd(AdView2 v, boolean first) { events.add("new"); }
        public void onReceiveAd(AdView2 v) { events.add("receive"); }
        public void onCloseAd(AdView2 v) { events.add("close"); }
        public void onFailedToReceiveAd(AdView2 v) { events.add("failed"); }
        public void onChargeInfo(AdView2 v, boolean on) { events.add("charge:" + on); }
        public void onAdStatus(int s) { events.add("status:" + s); }
    };
    Activity act;

    @BeforeClass
    public static void server() throws Exception {
        stub.StubServer.start();
        // A static default, so every AdView2 built afterwards sends its requests to the
        // StubServer.
        AdRequester.DEFAULT_URL = "http://127.0.0.1:" + stub.StubServer.PORT + "/cd/cdNavi/retrieveAdnPortal.dmd";
    }

    @Before
    public void setUp() {
        act = Robolectric.setupActivity(Activity.class);
        // The static log list outlives each test, so it is emptied here; assertions such as
        // LOGS.get(0) depend on that.
        LanlenoAds.LOGS.clear();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s; the final assertion then fails the test if the
        // condition is still false.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue(done.getAsBoolean());
    }

    static void logged(String part) throws InterruptedException {
        until(() -> LanlenoAds.LOGS.stream().anyMatch(s -> s.contains(part)));
    }

    /** Waits for the view's next container and lets its page finish loading. */
    static AdLayout shown(AdView2 v, AdLayout old) throws InterruptedException {
        // Compares by identity with the old container, so a refresh that replaces it is detected.
        until(() -> v.adContainer != null && v.adContainer != old);
        AdLayout c = v.adContainer;
        if (c.getChildAt(0) instanceof WebView) {
            WebView wv = (WebView) c.getChildAt(0);
            // The shadow WebView never finishes a load on its own, so the page-finished callback
            // is fired with the last loaded URL.
            shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
        }
        idle(0);
        return c;
    }

    /** An ad view as the interstitial builds it: full size, close button, no timed refresh. */
    AdView2 full(String slot) throws InterruptedException {
        // The last argument is null here, so no default creative is given; the default-creative
        // test passes a creative URL in that place.
        AdView2 v = new AdView2(act, 0, -1, 0, slot, false, null, null);
        v.setLoadListener(listener);
        act.setContentView(v);
        shown(v, null);
        return v;
    }

    static void touchUp(View v) {
        // A single ACTION_UP at (10, 10) is all the click handling in these tests needs.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(0);
    }

    static void press(int button) {
        // Acts on whichever alert dialog opened last, then runs the looper so the button's handler
        // finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(0);
    }

    /** The view at the given child indexes below the activity's content view. */
    static View at(Activity a, int... path) {
        View v = a.findViewById(android.R.id.content);
        // Descends one child index per level; a path past the last child yields null at that
        // level.
        for (int i : path) v = ((ViewGroup) v).getChildAt(i);
        return v;
    }

    Intent clicked(AdView2 v) {
        touchUp(v.currentWebView);
        // Null when the click opened a dialog rather than an activity.
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void bannerLoadsShowsFlipsAndRefreshes() throws Exception {
        AdView2 v = new AdView2(act);
        act.setContentView(v);
        v.setLoadListener(listener);
        v.setBannerId("HTML-UL");
        v.loadAd();
        AdLayout first = shown(v, null);
        // The exact callback sequence for a first load; the status numbers are the view's own
        // codes, passed through unchanged.
        assertEquals(List.of("status:6", "charge:false", "new", "receive", "status:0"), events);
        assertSame(first.getChildAt(0), v.currentWebView);
        // 20000 ms is the refresh interval that the idle below spans.
        assertEquals(20000, v.adInterval);
        Thread.sleep(1100); // loads within a second of the last one are skipped
        // Advancing virtual time by the whole interval fires the refresh.
        idle(20000);
        AdLayout second = shown(v, first);
        // The refresh request must carry the view's device id as var09.
        assertEquals(v.deviceId, LanlenoAds.REQUESTS.get(LanlenoAds.REQUESTS.size() - 1).get("var09"));
        // One more second in which the previous container must go away, leaving a single child.
        idle(1000);
        assertNull(v.previousContainer);
        assertEquals(1, v.getChildCount());
        assertSame(second.getChildAt(0), v.currentWebView);
    }

    @Test
    public void skippedLoadDoesNotBlockLaterOnesAndServerCodesReachTheListener() throws Exception {
        AdView2 v = full("IMAGE-UL");
        int requests = LanlenoAds.REQUESTS.size();
        v.loadAd(); // too soon: skipped
        Thread.sleep(1100);
        v.loadAd();
        // Waits both for a new request and for loading to clear, so the next load is not skipped.
        until(() -> LanlenoAds.REQUESTS.size() > requests && !v.loading.get());

        v.setBannerId("NO-SUCH-SLOT");
        Thread.sleep(1100);
        // An unknown slot: the server's code must reach the listener as status:11, and status:8
        // must not appear.
        v.loadAd();
        long slowest = 0;
        for (int i = 0; i < 500 && !events.contains("status:11"); i++) {
            Thread.sleep(20);
            long t = System.nanoTime();
            // Each round advances 20 ms of virtual time; its wall time is measured to show that no
            // main-thread task blocks for long.
            idle(20);
            slowest = Math.max(slowest, System.nanoTime() - t);
        }
        assertTrue(events.contains("status:11"));
        assertFalse(events.contains("status:8"));
        assertTrue(slowest < 500_000_000L); // the failure's one-second wait does not hold the main thread
    }

    @Test
    public void focusLossShortensOnlyTheNextRefresh() throws Exception {
        AdView2 v = new AdView2(act);
        act.setContentView(v);
        v.setBannerId("HTML-UL");
        v.loadAd();
        shown(v, null);
        Thread.sleep(50);
        // Losing focus 50 ms into the interval must store the remaining time as the next interval.
        v.onWindowFocusChanged(false);
        assertTrue(v.adInterval < 20000); // the rest of the interval, scheduled once focus returns
        v.onWindowFocusChanged(true);
        idle(20000);
        // After the shortened refresh has run, the interval must return to the full 20000.
        assertEquals(20000, v.adInterval);
    }

    @Test
    public void inflatesAsALayoutView() throws Exception {
        // createView uses the (Context, AttributeSet) constructor that XML inflation uses, here
        // with no attributes.
        AdView2 v = (AdView2) LayoutInflater.from(act).createView(AdView2.class.getName(), null, null);
        act.setContentView(v);
        v.setBannerId("IMAGE-UL");
        v.loadAd();
        shown(v, null);
    }

    @Test
    public void defaultCreativeAndRepeatedPageFinishKeepTheShownWebView() throws Exception {
        // Empty slot with a creative URL as the last argument: the container must exist as soon as
        // the constructor returns.
        AdView2 d = new AdView2(act, 0, -1, 0, "", false, null, "http://127.0.0.1:" + stub.StubServer.PORT + "/lanleno/creative/x.png");
        WebView wv = (WebView) d.adContainer.getChildAt(0);
        AdView2 v = full("HTML-UL");
        // The default view's WebView gets page-finished twice, then the loaded view's WebView
        // once; none of these calls may destroy a WebView on screen.
        for (WebView w : List.of(wv, wv, v.currentWebView)) {
            shadowOf(w).getWebViewClient().onPageFinished(w, "");
            idle(0);
            assertFalse(shadowOf(w).wasDestroyCalled());
        }
        assertSame(wv, d.currentWebView);
    }

    @Test
    public void logAnsweredWithNoContentDoesNotCrash() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads would otherwise go unseen, so this handler collects
        // them; the finally block restores the old one.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers 204 with length -1, which means no response body, so the log call must cope with
        // an empty reply.
        s.createContext("/", ex -> { events.add("logged"); ex.sendResponseHeaders(204, -1); ex.close(); });
        s.start();
        try {
            new LogAction("http://127.0.0.1:" + s.getAddress().getPort() + "/log").perform(null);
            until(() -> events.contains("logged"));
            // Gives the log thread time to handle the reply after the server has seen the request.
            Thread.sleep(500);
            assertEquals(List.of(), crashes);
        } finally {
            s.stop(0);
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void clickOpensWebLandingAndMarket() throws Exception {
        Intent web = clicked(full("IMAGE-UL"));
        logged("log/click?slot=IMAGE-UL");
        assertEquals(LGUDMPActivity.class.getName(), web.getComponent().getClassName());
        // 0 for this web landing; the video landing below gets 1.
        assertEquals(0, web.getIntExtra("landing_type", -1));
        LGUDMPActivity landing = Robolectric.buildActivity(LGUDMPActivity.class, web).setup().get();
        WebView page = (WebView) at(landing, 0, 0);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/lanleno/landing/IMAGE-UL"));
        // A JsResult with no receiver, enough to observe the cancel through its shadow.
        JsResult confirm = new JsResult(null);
        shadowOf(page).getWebChromeClient().onJsConfirm(page, "", "Leave?", confirm);
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // back on the page's confirm dialog
        idle(0);
        assertTrue(shadowOf(confirm).wasCancelled());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "close://lanleno");
        assertTrue(landing.isFinishing());

        Intent market = clicked(full("IMAGE-DN"));
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // This slot's click opens the market directly, with no landing activity.
        assertEquals("market://details?id=ad.image-dn", market.getDataString());
    }

    @Test
    public void phoneAndCalendarAskFirstThenLogTheAction() throws Exception {
        // Phone and calendar ads ask through a dialog first, so the click starts no activity.
        assertNull(clicked(full("IMAGE-CN")));
        press(AlertDialog.BUTTON_POSITIVE);
        Intent dial = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Only the tel: scheme, the 02 prefix and eight more digits are checked.
        assertTrue(dial.getDataString().matches("tel:02\\d{8}"));
        logged("log/action?slot=IMAGE-CN");

        assertNull(clicked(full("IMAGE-SA")));
        press(AlertDialog.BUTTON_POSITIVE);
        Intent event = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("Event IMAGE-SA", event.getStringExtra("title"));
        logged("log/action?slot=IMAGE-SA");
    }

    @Test
    public void expandOverlayRunsTheLandingOnTouch() throws Exception {
        // Touching an expand ad must open a popup rather than an activity.
        touchUp(full("HTML-UL-E").currentWebView);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The touch target sits three container levels inside the popup's content view.
        ViewGroup frame = (ViewGroup) ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(0);
        touchUp(((ViewGroup) frame.getChildAt(0)).getChildAt(0));
        assertFalse(popup.isShowing());
        assertEquals(LGUDMPActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        logged("log/action?slot=HTML-UL-E");
    }

    @Test
    public void closeButtonAndFullScreenTimerCloseTheAd() throws Exception {
        AdView2 v = full("IMAGE-UL");
        // Clicking the view with id 102 must hide the view and report close.
        v.findViewById(102).performClick();
        idle(0);
        assertEquals(View.GONE, v.getVisibility());
        assertTrue(events.contains("close"));

        events.clear();
        v = full("IMAGE-CN-F2");
        touchUp(v.currentWebView);
        idle(3000); // no close while the dial dialog is open
        assertFalse(events.contains("close"));
        // Dismissing the dial dialog lets the timer close the ad within a second.
        press(AlertDialog.BUTTON_NEGATIVE);
        idle(1000);
        assertTrue(events.contains("close"));

        for (String slot : List.of("IMAGE-CN-F2", "IMAGE-SA-F2")) {
            events.clear();
            touchUp(full(slot).currentWebView);
            ShadowAlertDialog.getLatestAlertDialog().cancel(); // back on the dialog
            idle(3000);
            assertTrue(slot, events.contains("close"));
        }

        events.clear();
        v = full("IMAGE-UL-f1"); // display type in lower case
        // A lower-case display type must still give a full-height WebView and a timed close within
        // a second.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, v.currentWebView.getLayoutParams().height);
        idle(1000);
        assertTrue(events.contains("close"));
    }

    @Test
    public void showAdOpensTheInterstitialAndReturns() throws Exception {
        // showAd starts the interstitial for a result; the test builds the started intent into an
        // activity itself.
        AdView2.showAd(act, 7, "IMAGE-UL-F1", false, null);
        Intent i = shadowOf(act).getNextStartedActivityForResult().intent;
        LGUDMPActivity a = Robolectric.buildActivity(LGUDMPActivity.class, i).setup().get();
        shown((AdView2) at(a, 0, 0), null);
        assertFalse(a.isFinishing());
        idle(1000);
        assertTrue(a.isFinishing());
        // The timed close must finish the activity with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void videoLandingPlaysAndLogsPlayTime() throws Exception {
        Intent i = clicked(full("IMAGE-VP"));
        assertEquals(1, i.getIntExtra("landing_type", -1));
        ActivityController<LGUDMPActivity> c = Robolectric.buildActivity(LGUDMPActivity.class, i).setup();
        press(AlertDialog.BUTTON_POSITIVE);
        VideoView video = (VideoView) at(c.get(), 0, 0);
        // The video must play the url3G value of the item carried in the intent.
        assertEquals(((adContent) i.getParcelableExtra("item")).get("url3G"), shadowOf(video).getVideoURIString());
        play(video, 6000);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        // The logged play time is in whole seconds: the 6000 ms seek becomes 6.
        logged("log/action?slot=IMAGE-VP&device=" + RuntimeEnvironment.getApplication().getSharedPreferences("lanleno", 0).getString("DeviceId", "") + "&playTime=6");
    }

    static void play(VideoView video, int ms) {
        // The shadow video has no real media, so a duration and the prepared callback are supplied
        // before seeking; the 600 ms idle lets the view read the position.
        shadowOf(video).setDuration(10000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        video.seekTo(ms);
        idle(600);
    }

    @Test
    public void inlineVideoPlaysAndLogsPlayTime() throws Exception {
        AdView2 v = full("VIDEO-VP");
        press(AlertDialog.BUTTON_POSITIVE);
        VideoView video = (VideoView) v.adContainer.getChildAt(1); // after the progress bar
        play(video, 4000);
        v.adContainer.findViewById(102).performClick();
        logged("log/action?slot=VIDEO-VP");
        // The 4000 ms seek must log playTime=4; LOGS.get(0) is this test's first log because setUp
        // clears the list.
        assertTrue(LanlenoAds.LOGS.get(0).endsWith("&playTime=4"));
        idle(0);
        assertTrue(events.contains("close"));
        shadowOf(video).getOnCompletionListener().onCompletion(null); // after the close: no second log, no crash
        Thread.sleep(300);
        // Exactly one action log, so the completion after the close did not log again.
        assertEquals(1, LanlenoAds.LOGS.stream().filter(s -> s.contains("action?")).count());
    }
}
