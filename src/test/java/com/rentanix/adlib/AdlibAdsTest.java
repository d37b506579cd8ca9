/*
 * Robolectric tests of the gapping and icon ad views against the StubServer, which serves ads at
 * /gapping/ad and records each request in GappingAds.REQUESTS. Each test builds a fresh activity
 * whose content is a FrameLayout, and hands the ad that frame as its parent. Every AdListener
 * callback is logged as a string in calls, so assertions can check both order and content. await
 * pumps the main looper between real sleeps because loading finishes on another thread;
 * AdBannerTest reuses it.
 */
package com.rentanix.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.mobile.chatting.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kr.co.ad.AdEvent;
import kr.co.ad.AdListener;
import kr.co.ad.AdStatus;
import kr.co.ad.AdViewBase;
import kr.co.ad.FloatingPosition;
import stub.GappingAds;

@RunWith(RobolectricTestRunner.class)
public class AdlibAdsTest {
    /**
     * JUnit builds a new instance for each test, so every test starts with an empty list; each
     * entry reads as "kind detail".
     */
    private final List<String> calls = new ArrayList<>();
    private final AdListener listener = new AdListener() {
        public void onReceivedInteraction(String url) { calls.add("interaction " + url); }
        public void onChangeStatus(AdStatus status) { calls.add("status " + status); }
        public void onFailedToReceiveAd(AdError error) { calls.add("failed " + error); }
        public void onReceiveAd() { calls.add("received"); }
        public void onReceiveEvent(AdEvent event) { calls.add("event " + event); }
    };
    private Activity activity;
    private FrameLayout frame;

    @BeforeClass
    public static void server() throws Exception {
        stub.StubServer.start();
        // A static field, so every AdViewBase in the JVM uses this URL until it is changed; the
        // failure test restores it after its own change.
        AdViewBase.serverUrl = "http://127.0.0.1:" + stub.StubServer.PORT + "/gapping/ad";
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        frame = new FrameLayout(activity);
        activity.setContentView(frame);
    }

    @Test
    public void gappingAdLoadsShowsAndCloses() {
        AdlibGappingAd ad = new AdlibGappingAd(activity, "gap-1", frame);
        ad.setAdListener(listener);
        ad.loadAd();
        await(() -> calls.contains("received"));
        // Exactly two callbacks in this order, so nothing else may fire while the ad loads.
        assertEquals(Arrays.asList("received", "status SHOWN"), calls);
        Map<String, String> request = lastRequest();
        assertEquals("gap-1", request.get("placement"));
        assertEquals("INTERSTITIAL_OLD", request.get("type"));
        // The ad adds one container to the frame, with its WebView as the container's first child;
        // the creative is loaded as data with a base URL.
        WebView web = (WebView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Ad gap-1"));

        // Simulates the page navigating to the click URL; the client must report a CLICK event,
        // then an interaction carrying that URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/gapping/click");
        // The close control sits inside the ad's container, so it is found from the frame;
        // clicking it must remove the container and report CLOSED.
        frame.findViewById(R.id.gapping_close).performClick();
        assertEquals(0, frame.getChildCount());
        // Indexes 2 to 4 are the callbacks that follow the two load callbacks.
        assertEquals(Arrays.asList("event CLICK", "interaction http://127.0.0.1:18080/gapping/click", "status CLOSED"),
                calls.subList(2, 5));
    }

    @Test
    public void failuresReachTheListenerAndShowNothing() {
        // With no placement id, the server's answer must be reported as NO_AD.
        AdlibGappingAd ad = new AdlibGappingAd(activity, "", frame);
        ad.setAdListener(listener);
        ad.loadAd();
        // Waits for the first failure before the URL is changed, so that ad's request cannot go to
        // the unreachable address.
        await(() -> !calls.isEmpty());
        String server = AdViewBase.serverUrl;
        // Nothing listens on port 1 of localhost, so this load fails with NETWORK_ERROR; the
        // finally block puts the real URL back for later tests.
        AdViewBase.serverUrl = "http://127.0.0.1:1/gapping/ad";
        try {
            AdlibGappingAd unreachable = new AdlibGappingAd(activity, "gap-2", frame);
            unreachable.setAdListener(listener);
            unreachable.loadAd();
            await(() -> calls.size() == 2);
        } finally {
            AdViewBase.serverUrl = server;
        }
        assertEquals(Arrays.asList("failed NO_AD", "failed NETWORK_ERROR"), calls);
        // Neither failure may add a view to the frame.
        assertEquals(0, frame.getChildCount());
    }

    @Test
    public void iconAdFloatsAtItsPositionPausesAndResumes() {
        AdlibIconAd ad = new AdlibIconAd(activity, "icon-1", frame);
        ad.setAdListener(listener);
        ad.setAlign(FloatingPosition.LEFT);
        ad.loadAd();
        await(() -> calls.contains("received"));
        assertEquals("FLOATING", lastRequest().get("type"));
        assertEquals("LEFT", lastRequest().get("position"));
        // LEFT alignment must become top-left gravity in the child's FrameLayout params.
        assertEquals(Gravity.LEFT | Gravity.TOP, ((FrameLayout.LayoutParams) frame.getChildAt(0).getLayoutParams()).gravity);

        // Pausing removes the icon view; resuming loads again, which must bring a second received
        // and one child again.
        ad.pauseAd();
        assertEquals(0, frame.getChildCount());
        ad.resumeAd();
        await(() -> Collections.frequency(calls, "received") == 2);
        assertEquals(1, frame.getChildCount());
        assertEquals("icon-1", lastRequest().get("placement"));
    }

    private static Map<String, String> lastRequest() {
        // Requests are appended as they arrive, so the last entry belongs to the latest load.
        return GappingAds.REQUESTS.get(GappingAds.REQUESTS.size() - 1);
    }

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        // Checks the condition first, then sleeps 20 ms and runs all posted main-looper work.
        // After 10 s of wall time the final assertion fails the test if the condition still does
        // not hold.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
