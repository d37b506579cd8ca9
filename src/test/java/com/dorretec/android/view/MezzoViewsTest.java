/*
 * Robolectric tests that drive the MEZZO ad views (banner, interstitial and front view, ending ad,
 * video player) against the stub HTTP server and check what they show and report. MezzoAds records
 * every request the server sees as an event with a kind and parameters. The count helper filters
 * those events, and the tests poll them with Wait.until, because the views fetch and report on
 * other threads. Each test starts from an empty event log, a fresh activity and the click-delay
 * flag set. Listener codes go to results, and the application shadow's started intents stand for
 * the landing pages and screens that are opened.
 */
package com.dorretec.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.brilavik.common.MZBtnUtils;
import com.brilavik.common.MzLog;
import com.mobile.chatting.Wait;
import com.dorretec.android.network.ParamManager;
import com.dorretec.android.share.ShareUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.MezzoAds;
import stub.StubServer;

/** The ad views against the stand-in ad server (stub.MezzoAds). */
@RunWith(RobolectricTestRunner.class)
public class MezzoViewsTest {
    /**
     * Codes the ad listeners report, where 0 is a received ad and 3 a click in these tests; a
     * copy-on-write list, so listener threads can add while the test thread polls it.
     */
    private final List<Integer> results = new CopyOnWriteArrayList<>();
    private Activity activity;
    private ShadowApplication app;

    /**
     * The stub server is started once for the whole class; the tests share it.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        MezzoAds.EVENTS.clear(); // other tests' ad views report to the same server
        // Set before each test, and again before any later tap or link that must count, since
        // every test below expects its taps to go through.
        MZBtnUtils.setDelayClick(true);
        // Resets the ShareUtil singleton's isInit flag, which would otherwise stay set from an
        // earlier test in the same JVM.
        ShareUtil.getInstance().isInit = false;
        activity = Robolectric.setupActivity(Activity.class);
        app = shadowOf(activity.getApplication());
    }

    /**
     * Equality is tested from the value's side, so an event that lacks the key is simply not
     * counted and does not throw; for example count("imp", "ad", "b1") counts impression events
     * whose ad parameter is b1.
     */
    private static long count(String kind, String key, String value) {
        return MezzoAds.events(kind).stream().filter(e -> value.equals(e.params.get(key))).count();
    }

    /**
     * Sends a full press and release at (5, 5) with one timestamp straight to the view, so its own
     * touch handling sees a complete tap without any window dispatch.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * The view is made the activity's content before it starts, so it is attached and laid out.
     * The publisher argument chooses the server placement, and media and section stay fixed at m
     * and s, matching MezzoAds.placement(pub, "m", "s").
     */
    private AdView banner(String pub) {
        AdView view = new AdView(activity, 1, 0, 1);
        activity.setContentView(view);
        view.setAdListner((v, code) -> results.add(code));
        view.setAdViewCode(pub, "m", "s");
        view.StartService();
        return view;
    }

    @Test
    public void bannerRotatesFlipsAndReportsClicks() {
        AdView view = banner("banner");
        Wait.until(() -> results.contains(0) && count("imp", "ad", "b1") == 1);
        // The plain banner path: no SSP request is made for this publisher.
        assertFalse(count("ssp.mezzo", "a_publisher", "banner") > 0);
        assertTrue(view.getImage1().getAnimation() instanceof Flip3dAnimation);
        // Moving the main looper's clock 10 s ahead lets the rotation timer fire, and the next
        // creative, b2, is then shown and counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Wait.until(() -> count("imp", "ad", "b2") == 1);
        tap(view.mrelayout1);
        // The click must be counted on b2, the ad on screen after the rotation, and the landing
        // must open as a started activity.
        Wait.until(() -> count("click", "ad", "b2") == 1 && app.peekNextStartedActivity() != null);
        assertTrue(app.getNextStartedActivity().getDataString().endsWith("/mezzo/land?ad=b2"));
    }

    @Test
    public void requestParametersAreLoggedOnlyEncrypted() throws Exception {
        // The finally block turns logging back off even if building the parameters throws, so
        // later tests do not log.
        MzLog.ISLOG = true;
        try {
            new ParamManager(activity).getParamBanner("30", "me@mail.example", "me", "f", "log", "m", "s", "1", "java");
        } finally {
            MzLog.ISLOG = false;
        }
        // Something must be logged under MZ; otherwise the next check would pass on no logs at
        // all.
        assertFalse(ShadowLog.getLogsForTag("MZ").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("MZ").stream().anyMatch(l -> l.msg.contains("me@mail.example")));
    }

    @Test
    public void sspImageAdReportsImpressionsAndCountsItsClickOnce() {
        // With errorCode 5 and useSsp 1 on this placement, the view ends up with SSP data
        // (currentSSPData), which the rest of the test relies on.
        MezzoAds.Placement pl = MezzoAds.placement("ssp", "m", "s");
        pl.errorCode = "5";
        pl.useSsp = "1";
        AdView view = banner("ssp");
        Wait.until(() -> results.contains(0) && view.currentSSPData != null);
        // Every SSP and DSP report for this ad carries the same i_request_key, taken here from the
        // click URL, so the counts below only see this ad's events.
        String key = Uri.parse(view.currentSSPData.getSsp_click()).getQueryParameter("i_request_key");
        Wait.until(() -> count("ssp_imp", "i_request_key", key) == 1 && count("dsp_imp", "i_request_key", key) == 1);
        tap(view.mrelayout1);
        // After the first tap the ad data is marked as clicked with Y, which is what holds the SSP
        // click to one.
        Wait.until(() -> "Y".equals(view.currentSSPData.getChk_ssp_click()));
        MZBtnUtils.setDelayClick(true);
        tap(view.mrelayout1);
        // Both taps report a DSP click (2), but the SSP click is reported only once (1).
        Wait.until(() -> count("dsp_click", "i_request_key", key) == 2);
        assertEquals(1, count("ssp_click", "i_request_key", key));
    }

    /** Opens the interstitial the view started; its close, prev and next buttons are children 1 to 3. */
    private ActivityController<InterstitialView> shownInterstitial(String section) {
        // Waits for a received code, a started screen and an i1 impression. getNextStartedActivity
        // then takes the intent off the queue, so a later call waits for a new one. setup runs
        // create, start and resume on the screen.
        Wait.until(() -> results.contains(0) && app.peekNextStartedActivity() != null && count("imp", "ad", "i1") > 0);
        Intent intent = app.getNextStartedActivity();
        assertEquals(section, intent.getStringExtra("a_section"));
        return Robolectric.buildActivity(InterstitialView.class, intent).setup();
    }

    private static View child(ActivityController<InterstitialView> c, int child) {
        // The content frame's first child is the interstitial layout, and the index picks a child
        // inside it.
        return ((ViewGroup) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(child);
    }

    private static void press(ActivityController<InterstitialView> c, int child) {
        child(c, child).performClick();
    }

    @Test
    public void interstitialAndFrontViewBroadcastTheirButtons() {
        List<Integer> buttons = new CopyOnWriteArrayList<>();
        AdInterstitialView inter = new AdInterstitialView(activity);
        inter.setAdListner((v, code) -> results.add(code));
        inter.setInterstitalListener((v, opr) -> buttons.add(opr));
        inter.setAdViewCode("inter", "m", "s1");
        inter.ShowInterstitialView();
        ActivityController<InterstitialView> c = shownInterstitial("s1");
        // Child 1 is the close button, and pressing it finishes the screen.
        press(c, 1);
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        // Closing reports 3 to the interstitial listener, but only after the screen is destroyed.
        Wait.until(() -> buttons.contains(3));

        // Cleared so that shownInterstitial waits for the front view's own received code and not
        // the interstitial's.
        results.clear();
        inter.setAdViewCode("inter", "m", "s2");
        inter.ShowFrontView(true);
        ActivityController<InterstitialView> front = shownInterstitial("s2");
        // Child 3 is next, and the listener hears 1.
        press(front, 3);
        Wait.until(() -> buttons.contains(1));
        // The app can close the front view itself; the screen then finishes.
        inter.setInterstitalFinish();
        Wait.until(() -> front.get().isFinishing());
    }

    /**
     * The interstitial's page (child 0) and the ending ad's page: their script dialogs open on the screen's window,
     * their intent: links open what the link names.
     */
    @Test
    public void adPagesShowTheirDialogsOnTheScreenAndOpenIntentLinks() {
        AdInterstitialView inter = new AdInterstitialView(activity);
        inter.setAdListner((v, code) -> results.add(code));
        inter.setAdViewCode("inter-page", "m", "s");
        inter.ShowInterstitialView();
        WebView interPage = (WebView) child(shownInterstitial("s"), 0);
        EndingAdView ending = new EndingAdView(activity, EndingAdView.TYPE_HTML);
        ending.setAdViewCode("ending-page", "m", "s");
        ending.startEndingAdView();
        Wait.until(() -> ending.myWebView != null);
        for (WebView page : new WebView[] {interPage, ending.myWebView}) {
            // The JsResult gets no receiver, because only the dialog's window is checked and the
            // dialog is never answered.
            shadowOf(page).getWebChromeClient().onJsConfirm(page, "", "sure?", new JsResult(null));
            // A non-null window token shows the dialog is attached to the screen's window and not
            // to a bare context.
            assertNotNull(ShadowAlertDialog.getLatestAlertDialog().getWindow().getAttributes().token);
            MZBtnUtils.setDelayClick(true);
            // From the intent: URI the page opens its http target in the named package, as the two
            // asserts below check.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "intent://host/land#Intent;scheme=http;package=b.rowser;end");
            Wait.until(() -> app.peekNextStartedActivity() != null);
            Intent opened = app.getNextStartedActivity();
            assertEquals("http://host/land", opened.getDataString());
            assertEquals("b.rowser", opened.getPackage());
        }
    }

    @Test
    public void endingAdsShowReportAndOpenTheirLanding() {
        EndingAdView html = new EndingAdView(activity, EndingAdView.TYPE_HTML);
        html.setAdViewCode("ending-html", "m", "s");
        html.startEndingAdView();
        EndingAdView image = new EndingAdView(activity, EndingAdView.TYPE_IMAGE);
        // Only the image ending ad is made the content and gets a listener; the HTML one only has
        // to load its web view.
        activity.setContentView(image);
        image.setAdListner((v, code) -> results.add(code));
        image.setAdViewCode("ending", "m", "s");
        image.startEndingAdView();
        // Both ending ads serve e1, so two impressions mean both have shown.
        Wait.until(() -> image.mBaseLayout != null && image.mBaseLayout.getBackground() != null
                && html.myWebView != null && count("imp", "ad", "e1") == 2);
        tap(image);
        // Tapping the image ending ad gives listener code 3, one counted click and its landing.
        Wait.until(() -> results.contains(3) && count("click", "ad", "e1") == 1 && app.peekNextStartedActivity() != null);
        assertTrue(app.getNextStartedActivity().getDataString().endsWith("/mezzo/land?ad=e1"));
    }

    /** A creative cached in the placement's folder (under files/mezzo/) whose saved expiry has passed. */
    private void expired(String folder, String name, String prefs) throws IOException {
        // For example folder "old/m/s/image" and name "b1.png" give
        // files/mezzo/old/m/s/image/b1.png, holding one byte.
        File file = new File(activity.getFilesDir(), "mezzo/" + folder + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1});
        // The expiry key is the file name with dots made underscores (b1.png gives b1_png), and
        // its value of 1 is long past. commit writes it at once, before the views start.
        activity.getSharedPreferences(prefs, 0).edit().putLong(name.replace('.', '_'), 1).commit();
    }

    @Test
    public void expiredCachedImagesAreFetchedAgain() throws IOException {
        expired("old/m/s/image", "b1.png", "Search_of_endtime");
        expired("old-ending/m/s/ending/image", "e1-320x480-3366CC.png", "Search_of_endtime_float");
        expired("old-inter/m/s/inter/image", "s1-320x50-AA3399.png", "Search_of_endtime_float");
        // The interstitial placement is put on the same SSP path as in the SSP test; that is the
        // one its cached creative (s1-320x50-AA3399.png) sits under.
        MezzoAds.Placement pl = MezzoAds.placement("old-inter", "m", "s");
        pl.errorCode = "5";
        pl.useSsp = "1";
        banner("old");
        EndingAdView ending = new EndingAdView(activity, EndingAdView.TYPE_IMAGE);
        ending.setAdViewCode("old-ending", "m", "s");
        ending.startEndingAdView();
        AdInterstitialView inter = new AdInterstitialView(activity);
        inter.setAdViewCode("old-inter", "m", "s");
        inter.ShowInterstitialView();
        Wait.until(() -> results.contains(0) && ending.mBaseLayout != null && ending.mBaseLayout.getBackground() != null
                && app.peekNextStartedActivity() != null);
        // One image download per expired file: banner, ending and interstitial all fetched their
        // creatives again.
        assertEquals(3, MezzoAds.events("img").size());
    }

    @Test
    public void videoUrlAndEachTrackingPingOnce() {
        List<String> urls = new CopyOnWriteArrayList<>();
        AdPlayerInterface player = new AdPlayerInterface(activity);
        player.setAdPlayListener((v, url) -> urls.add(url));
        player.initalize("app7", "win3");
        player.setCateContent("music", "12");
        player.setAdViewCode("video", "m", "s");
        Wait.until(() -> !urls.isEmpty());
        // The video URL ends with the app id and window joined: app7 plus win3 gives app7win3.mp4.
        assertTrue(urls.get(0).endsWith("/mezzo/video/app7win3.mp4"));
        player.start_chromecast();
        player.first_chromecast();
        player.mid_chromecast();
        player.third_chromecast();
        player.start_chromecast();
        player.end_chromecast();
        // the pings go out one after another, so a repeated start would come before complete
        Wait.until(() -> count("vtrack", "e", "complete") == 1);
        // Five tracking pings: start, the first, mid and third points, and complete. The second
        // start adds none, and only one impression is sent.
        assertEquals(5, count("vtrack", "slot", "app7win3"));
        assertEquals(1, count("vimp", "slot", "app7win3"));
    }
}
