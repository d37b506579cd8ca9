package com.dorretec.android.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brilavik.common.MZBtnUtils;
import com.dorretec.android.MezzoWait;
import com.dorretec.android.share.ShareUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.MezzoAds;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EndingAdViewTest {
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

    private EndingAdView start(String pub, int type) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        EndingAdView view = new EndingAdView(activity, type);
        activity.setContentView(view);
        view.setAdListner((v, code) -> results.add(code));
        view.setAdViewCode(pub, "m", "s");
        view.startEndingAdView();
        return view;
    }

    private static boolean has(String kind, String cmp) {
        return MezzoAds.events(kind).stream().anyMatch(e -> e.params.get("i_request_key") != null
                && MezzoAds.events("flex.mezzo").stream().anyMatch(r -> cmp.equals(r.params.get("a_publisher"))
                        && e.params.get("i_request_key").equals(r.params.get("i_request_id"))));
    }

    @Test
    public void imageEndingAdShowsReportsAndOpensItsLanding() {
        EndingAdView view = start("ending", EndingAdView.TYPE_IMAGE);
        MezzoWait.until(() -> view.mBaseLayout != null && view.mBaseLayout.getBackground() != null);
        assertTrue(results.contains(0) && has("imp", "ending"));

        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        Application app = RuntimeEnvironment.getApplication();
        MezzoWait.until(() -> results.contains(3) && has("click", "ending") && shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("/mezzo/land?ad=e"));
    }

    @Test
    public void htmlEndingAdReportsItsImpression() {
        EndingAdView view = start("ending-html", EndingAdView.TYPE_HTML);
        MezzoWait.until(() -> view.myWebView != null && has("imp", "ending-html"));
        assertNotNull(view.myWebView.getParent());
    }
}
