package com.dorretec.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.brilavik.common.MZBtnUtils;
import com.dorretec.android.MezzoWait;
import com.dorretec.android.share.ShareUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.MezzoAds;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    private final List<Integer> results = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void reset() {
        MZBtnUtils.setDelayClick(true);
        ShareUtil.getInstance().isInit = false;
    }

    private AdView start(String pub, int mediaType) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdView view = new AdView(activity, 1, 0, mediaType);
        activity.setContentView(view);
        view.setAdListner((v, code) -> results.add(code));
        view.setAdViewCode(pub, "m", "s");
        view.StartService();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return view;
    }

    private static boolean has(String kind, String key, String value) {
        return MezzoAds.events(kind).stream().anyMatch(e -> value.equals(e.params.get(key)));
    }

    private static void tap(android.view.View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void bannerRotatesFlipsAndReportsClicks() {
        AdView view = start("banner", 1);
        MezzoWait.until(() -> results.contains(0) && has("imp", "ad", "b1"));
        assertTrue(has("sdk.mezzo", "a_publisher", "banner"));
        assertFalse(has("ssp.mezzo", "a_publisher", "banner"));
        assertTrue(view.getImage1().getAnimation() instanceof Flip3dAnimation);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        MezzoWait.until(() -> has("imp", "ad", "b2"));

        tap(view.mrelayout1);
        Application app = RuntimeEnvironment.getApplication();
        MezzoWait.until(() -> has("click", "ad", "b2") && shadowOf(app).peekNextStartedActivity() != null);
        Intent landing = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertTrue(landing.getDataString().endsWith("/mezzo/land?ad=b2"));
    }

    @Test
    public void sspImageAdReportsImpressionsAndCountsItsClickOnce() {
        MezzoAds.Placement pl = MezzoAds.placement("ssp", "m", "s");
        pl.errorCode = "5";
        pl.useSsp = "1";
        AdView view = start("ssp", 1);
        MezzoWait.until(() -> results.contains(0) && has("ssp_imp", "ad", "s1") && has("dsp_imp", "ad", "s1"));
        String key = MezzoAds.events("ssp_imp").get(MezzoAds.events("ssp_imp").size() - 1).params.get("i_request_key");
        assertTrue(has("ssp.mezzo", "i_request_id", key));

        tap(view.mrelayout1);
        MezzoWait.until(() -> "Y".equals(view.currentSSPData.getChk_ssp_click()));
        MZBtnUtils.setDelayClick(true);
        tap(view.mrelayout1);
        MezzoWait.until(() -> MezzoAds.events("dsp_click").stream().filter(e -> key.equals(e.params.get("i_request_key"))).count() == 2);
        assertEquals(1, MezzoAds.events("ssp_click").stream().filter(e -> key.equals(e.params.get("i_request_key"))).count());
    }
}
