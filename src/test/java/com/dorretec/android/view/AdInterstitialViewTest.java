package com.dorretec.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.dorretec.android.MezzoWait;
import com.dorretec.android.share.ShareUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.MezzoAds;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdInterstitialViewTest {
    private final List<Integer> results = new CopyOnWriteArrayList<>();
    private final List<Integer> buttons = new CopyOnWriteArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private AdInterstitialView inter;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void create() {
        ShareUtil.getInstance().isInit = false;
        inter = new AdInterstitialView(Robolectric.setupActivity(Activity.class));
        inter.setAdListner((v, code) -> results.add(code));
        inter.setInterstitalListener((v, opr) -> buttons.add(opr));
    }

    /** Waits for the shown ad's activity and opens it; button i of its layout is then at child i + 1. */
    private ActivityController<InterstitialView> shown(String section, int adCount) {
        MezzoWait.until(() -> results.contains(0) && shadowOf(app).peekNextStartedActivity() != null
                && MezzoAds.events("imp").size() >= adCount);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(section, intent.getStringExtra("a_section"));
        return Robolectric.buildActivity(InterstitialView.class, intent).setup();
    }

    private static void press(ActivityController<InterstitialView> c, int button) {
        ViewGroup root = (ViewGroup) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(button + 1).performClick();
    }

    @Test
    public void interstitialCloseIsBroadcastWhenItGoes() {
        inter.setAdViewCode("inter", "m", "s1");
        int before = MezzoAds.events("imp").size();
        inter.ShowInterstitialView();
        ActivityController<InterstitialView> c = shown("s1", before + 1);
        press(c, 0);
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        MezzoWait.until(() -> buttons.contains(3));
    }

    @Test
    public void frontViewButtonsAreBroadcastAndFinishClosesIt() {
        inter.setAdViewCode("inter", "m", "s2");
        List<Integer> flicker = new CopyOnWriteArrayList<>();
        inter.setOnFlickerTypeListner((v, opr) -> flicker.add(opr));
        int before = MezzoAds.events("imp").size();
        inter.ShowFrontView(true);
        ActivityController<InterstitialView> c = shown("s2", before + 1);
        press(c, 2);
        MezzoWait.until(() -> buttons.contains(1) && flicker.contains(1));
        inter.setInterstitalFinish();
        MezzoWait.until(() -> c.get().isFinishing());
    }
}
