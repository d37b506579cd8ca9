/*
 * Tests the refresh timer of AdBanner's virtual banner against the StubServer. Each test builds a
 * banner in a fresh activity's FrameLayout, with a listener that records only received and failed
 * callbacks. The private refreshTimer and refreshTask fields are read by reflection. After a load,
 * whether it brings an ad or not, a refresh task must be scheduled. Running that task directly,
 * without waiting for the timer, must send a new request and put a new task in place.
 */
package kr.co.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.rentanix.adlib.AdError;
import com.rentanix.adlib.AdlibAdsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import stub.GappingAds;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {
    private final List<String> calls = new ArrayList<>();
    private AdBanner banner;

    @BeforeClass
    public static void server() throws Exception {
        stub.StubServer.start();
        // The same static URL AdlibAdsTest sets; it must be set before any banner is built.
        AdViewBase.serverUrl = "http://127.0.0.1:" + stub.StubServer.PORT + "/gapping/ad";
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        banner = new AdBanner(activity, new AdListener() {
            public void onReceivedInteraction(String url) { }
            public void onChangeStatus(AdStatus status) { }
            public void onFailedToReceiveAd(AdError error) { calls.add("failed " + error); }
            public void onReceiveAd() { calls.add("received"); }
            public void onReceiveEvent(AdEvent event) { }
        }, frame);
    }

    @After
    public void stopTimer() throws Exception {
        // A Timer runs on its own thread, so it is cancelled after each test and cannot fire into
        // later tests.
        Timer timer = (Timer) field("refreshTimer");
        if (timer != null) timer.cancel();
    }

    @Test
    public void virtualBannerRefreshesOnItsTimer() throws Exception {
        banner.loadVirtualAdFlagged("vb-1", VirtualAdStyle.DEFAULT, true);
        AdlibAdsTest.await(() -> calls.contains("received"));
        TimerTask task = (TimerTask) field("refreshTask");
        // For a one-shot task not yet run, scheduledExecutionTime is its planned time. The range
        // from 4 to 5 minutes allows for the time spent between scheduling and this line.
        long delay = task.scheduledExecutionTime() - System.currentTimeMillis();
        assertTrue("5 minutes: " + delay, delay > 4 * 60000 && delay <= 5 * 60000);

        // Running the task on the test thread must start the next load.
        task.run(); // what the timer does when it fires
        AdlibAdsTest.await(() -> Collections.frequency(calls, "received") == 2);
        Map<String, String> request = GappingAds.REQUESTS.get(GappingAds.REQUESTS.size() - 1);
        assertEquals("vb-1", request.get("placement"));
        assertEquals("VIRTUAL", request.get("type"));
        assertEquals("BOTTOM", request.get("position"));
        // A new task object is expected because a TimerTask cannot be scheduled twice.
        assertNotSame(task, field("refreshTask"));
    }

    @Test
    public void virtualBannerWithoutAdRetriesOnItsTimer() throws Exception {
        // With no placement and no style, the server gives no ad, yet a refresh task must still be
        // scheduled for a retry.
        banner.loadVirtualAdFlagged("", null, true);
        AdlibAdsTest.await(() -> !calls.isEmpty());
        assertEquals("failed NO_AD", calls.get(0));
        assertNotNull(field("refreshTask"));
    }

    /**
     * Reads a private AdBanner field of the current banner by reflection.
     */
    private Object field(String name) throws Exception {
        Field f = AdBanner.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(banner);
    }
}
