/*
 * Robolectric tests of the app's ad slots through the mediation library and its adapters, against
 * the stub server. start() opens the intro and stores the server config fetched from the stub API;
 * tests change its ad list to pick ratios, slots and platforms. Main-looper time is moved with
 * idle() past delays and the mediation answer timeout, while Wait.until polls for work done on
 * other threads. Results are read from the slot views' children and visibility, from started
 * intents, and from the mediation log lines under ADLIBr. Server placements and
 * AdRequester.DEFAULT_URL outlive a test, so tests that change them restore them in finally.
 */
package com.mobile.chatting;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorretec.android.view.InterstitialView;
import com.google.gson.Gson;
import com.mobile.chatting.ads.SubAdlibAdViewAdam;
import com.mobile.chatting.ads.SubAdlibAdViewLanleNo;
import com.mobile.chatting.ads.SubAdlibAdViewMezzo;
import com.mobile.chatting.data.AppData;
import com.mobile.chatting.model.ChatMessage;
import com.mobile.chatting.model.Push;
import com.mobile.chatting.model.ServerConfig;
import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.AdlibManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import kr.co.lanleno.dmpcontrol.AdRequester;
import kr.co.lanleno.dmpcontrol.LGUDMPActivity;
import stub.DorrarixAds;
import stub.MezzoAds;
import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's ad slots through the mediation stand-in and the adapters, tried in the intro's order:
 * ADAM (AdFit), MOBCLIX (full screen only), MEZZO, LANLENO. Robolectric's web views never finish
 * a page, so AdFit and com.dorrarix ads are passed over at the answer time unless a test plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSlotsTest {
    private IntroActivity intro;
    /**
     * Page loads already finished, so each AdFit page is finished once even though finishAdFitPage
     * runs on every poll.
     */
    private final Set<Object> finished = new HashSet<>();

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void start() {
        // the intro binds the platforms; the config is the one it stores
        intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Set after the intro is created, so each test starts from the server's config and may
        // change it.
        AppData.getInstance().setServerConfig(new Gson().fromJson(
                Wait.api("method=server.config&device_language=en"), ServerConfig.class));
    }

    private static ChattingActivity chat() {
        // A join push with a partner's nation code, passed as the response extra, opens the chat
        // as a started conversation.
        Push join = new Push();
        join.setType("join");
        join.setYou_nation_code(123);
        return Robolectric.buildActivity(ChattingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ChattingActivity.class).putExtra("response", join)).setup().get();
    }

    private static ViewPhotoActivity viewer() {
        // A photo the viewer cannot load (none.png), with an image time of 5.
        ChatMessage photo = new ChatMessage();
        photo.setImagePath("/photo/none.png");
        photo.setImageTime(5);
        return Robolectric.buildActivity(ViewPhotoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ViewPhotoActivity.class).putExtra("data", photo)).setup().get();
    }

    private static void idle(long ms) {
        // Moves the main looper's clock ahead by ms and runs everything that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Plays the web view engine: AdFit's pages (in web views it lays out only then) finish. */
    private void finishAdFitPage(ViewGroup slot) {
        try {
            Field next = com.kakao.adfit.publisher.AdView.class.getDeclaredField("webViews");
            next.setAccessible(true);
            // The slot's first child is the adapter view and that view's first child is the AdFit
            // AdView; its private webViews array holds the pages. A null entry is skipped.
            for (Object view : (Object[]) next.get(((ViewGroup) slot.getChildAt(0)).getChildAt(0))) {
                ShadowWebView web = view == null ? null : shadowOf((WebView) view);
                // add returns false for a load already seen, so no page is finished twice.
                if (web != null && web.getLastLoadDataWithBaseURL() != null && finished.add(web.getLastLoadDataWithBaseURL())) {
                    web.getWebViewClient().onPageFinished((WebView) view, web.getLastLoadDataWithBaseURL().baseUrl);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Intent started(Class<?> activity) {
        Intent[] found = new Intent[1];
        Wait.until(() -> {
            // Every started intent is taken off the queue, and the ones for other screens are
            // dropped; the array lets the lambda keep the match.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean logged(String message) {
        // Matches whole messages only, so a prefix such as "[Banner] onReceiveAd" alone never
        // matches.
        return ShadowLog.getLogsForTag("ADLIBr").stream().anyMatch(l -> l.msg.equals(message));
    }

    @Test
    public void introBannerIsAnAdFitAdAndThe17thPopupTurnsTheBadWordFilterOff() throws Exception {
        AppData.getInstance().setUser(null);
        // At 16 the next popup is the 17th; reaching it resets the count to 0, which is what the
        // wait below looks for.
        AppData.getInstance().setMainBannerCount(16);
        AdlibConfig.getInstance().setUseKMBadWord(true);
        intro.startAct();
        Wait.until(() -> {
            // The intro banner's AdFit page has to be finished here or it would be passed over; it
            // is checked on every poll because the banner may appear at any time.
            if (intro.ads.getChildAt(0) instanceof SubAdlibAdViewAdam) finishAdFitPage(intro.ads);
            return AppData.getInstance().getMainBannerCount() == 0;
        });
        assertTrue(intro.ads.getChildAt(0) instanceof SubAdlibAdViewAdam);
        Field badWord = AdlibConfig.class.getDeclaredField("useKMBadWord");
        badWord.setAccessible(true);
        // The field is private, so it is read through reflection: showing the 17th popup turned
        // the filter off.
        assertFalse(badWord.getBoolean(AdlibConfig.getInstance()));
    }

    @Test
    public void chatBannerComesInTypeAAfterTheDelayAndAPlatformPassedOverIsFollowedByTheNext() {
        // A ratio of 0 keeps the chat from showing an interstitial, so only the banner is tested.
        AppData.getInstance().getServerConfig().getAd_list().get(0).setAd_ratio(0);
        // A baseline of banner impressions (ad ids starting with b) from earlier tests in this
        // class, since the event log is not cleared here.
        long shown = MezzoAds.events("imp").stream().filter(e -> e.params.get("ad").startsWith("b")).count();
        long opened = SystemClock.uptimeMillis();
        ChattingActivity chat = chat();
        long created = SystemClock.uptimeMillis();
        while (chat.typeA.getChildCount() == 0 && SystemClock.uptimeMillis() < created + 3000) idle(10);
        // ad_delay1 (1 s) plus a random part of ad_delay2 (2 s)
        assertTrue(SystemClock.uptimeMillis() >= opened + 1000);
        assertEquals(1, chat.typeA.getChildCount());
        // After the answer timeout AdFit, which never finishes its page here, is passed over and
        // MEZZO is tried next.
        idle(AdlibManager.ANSWER_TIMEOUT_MS);
        Wait.until(() -> chat.typeA.getChildAt(0) instanceof SubAdlibAdViewMezzo
                && MezzoAds.events("imp").stream().filter(e -> e.params.get("ad").startsWith("b")).count() > shown);
        assertEquals(View.VISIBLE, chat.typeA.getVisibility());
        // The banner goes to typeA only; typeB stays empty.
        assertEquals(0, chat.typeB.getChildCount());
    }

    @Test
    public void chatInterstitialAtConnectWhenTheRatioBeatsTheDraw() {
        // A ratio of 100 always beats the draw, so the chat asks for an interstitial when it
        // connects.
        AppData.getInstance().getServerConfig().getAd_list().get(0).setAd_ratio(100);
        // Count of requests already made, so the check below looks only at this test's request.
        int asked = DorrarixAds.requests.size();
        chat();
        // ADAM has no interstitial; MOBCLIX asks its server for a full-screen ad
        Wait.until(() -> DorrarixAds.requests.size() > asked);
        assertEquals("fullscreen", DorrarixAds.requests.get(asked).get("size"));
        // MOBCLIX is then passed over and MEZZO's interstitial screen is started with its section.
        idle(AdlibManager.ANSWER_TIMEOUT_MS);
        Intent shown = started(InterstitialView.class);
        assertEquals(SubAdlibAdViewMezzo.INTERSTITIAL_SECTION, shown.getStringExtra("a_section"));
    }

    @Test
    public void photoViewerShowsBothBannersAndAnInterstitialItsHandlersHearOf() {
        ViewPhotoActivity viewer = viewer();
        // Long enough for the banner delay plus one answer timeout.
        idle(3000 + AdlibManager.ANSWER_TIMEOUT_MS);
        Wait.until(() -> viewer.typeA.getVisibility() == View.VISIBLE && viewer.typeB.getVisibility() == View.VISIBLE);
        assertTrue(viewer.typeB.getChildAt(0) instanceof SubAdlibAdViewMezzo);
        // the bottom banner is a banner's height, as the top one, and the photo keeps the rest
        Wait.until(() -> viewer.typeB.getHeight() > 0);
        assertEquals(viewer.typeA.getHeight(), viewer.typeB.getHeight());
        assertTrue(viewer.findViewById(R.id.ivPhoto).getHeight() > viewer.typeB.getHeight());

        // The interstitial the viewer started; child 1 of its layout is its close button.
        ActivityController<InterstitialView> shown = Robolectric.buildActivity(InterstitialView.class, started(InterstitialView.class)).setup();
        // its close button
        ((ViewGroup) ((ViewGroup) shown.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        shown.pause().stop().destroy();
        String mezzo = SubAdlibAdViewMezzo.class.getName();
        Wait.until(() -> logged("[Interstitial] onClosedAd " + mezzo));
        // The log shows AdFit failing the interstitial and MEZZO receiving both the interstitial
        // and a banner.
        assertTrue(logged("[Interstitial] onFailedToReceiveAd " + SubAdlibAdViewAdam.class.getName()));
        assertTrue(logged("[Interstitial] onReceiveAd " + mezzo));
        assertTrue(logged("[Banner] onReceiveAd " + mezzo));
    }

    private static MezzoAds.Placement mezzoInterstitial() {
        // The MEZZO adapter's interstitial placement on the server; its errorCode outlives the
        // test, so every test that changes it sets it back to "0".
        return MezzoAds.placement(SubAdlibAdViewMezzo.PUBLISHER, SubAdlibAdViewMezzo.MEDIA, SubAdlibAdViewMezzo.INTERSTITIAL_SECTION);
    }

    /** The viewer's interstitial once MEZZO's fails: LANLENO's screen, its ad view's page loading. */
    private static ActivityController<LGUDMPActivity> lanlenoInterstitial() {
        // The viewer's interstitial goes to LANLENO only if MEZZO's fails, so callers set the
        // failing errorCode first.
        viewer();
        idle(AdlibManager.ANSWER_TIMEOUT_MS);
        return Robolectric.buildActivity(LGUDMPActivity.class, started(LGUDMPActivity.class)).setup();
    }

    private static WebView webViewIn(View v) {
        if (v instanceof WebView) return (WebView) v;
        // Depth-first search that returns the first WebView at or under v, or null if there is
        // none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = webViewIn(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void lanlenoInterstitialIsReceivedOnceItsAdLoadsThenClosed() {
        // The MEZZO interstitial is made to fail, and is set back in finally so later tests get
        // ads again.
        mezzoInterstitial().errorCode = "1";
        try {
            ActivityController<LGUDMPActivity> screen = lanlenoInterstitial();
            String lanleno = SubAdlibAdViewLanleNo.class.getName();
            WebView[] page = new WebView[1];
            Wait.until(() -> (page[0] = webViewIn(screen.get().getWindow().getDecorView())) != null);
            // Until its page finishes, LANLENO's ad is not yet reported as received.
            assertFalse(logged("[Interstitial] onReceiveAd " + lanleno));
            // Finishing the page by hand, with its last loaded URL, is what reports the ad as
            // received.
            shadowOf(page[0]).getWebViewClient().onPageFinished(page[0], shadowOf(page[0]).getLastLoadedUrl());
            Wait.until(() -> logged("[Interstitial] onReceiveAd " + lanleno));
            // Back closes the screen, and destroying it reports the closed ad.
            screen.get().onBackPressed();
            screen.pause().stop().destroy();
            Wait.until(() -> logged("[Interstitial] onClosedAd " + lanleno));
        } finally {
            mezzoInterstitial().errorCode = "0";
        }
    }

    @Test
    public void photoViewerHearsAllFailedWhenEveryInterstitialFails() {
        mezzoInterstitial().errorCode = "1";
        String lanleno = AdRequester.DEFAULT_URL;
        // Sends LANLENO's requests to a path with no ad, and the original URL is put back in
        // finally.
        AdRequester.DEFAULT_URL = "http://" + StubServer.HOST + ":" + StubServer.PORT + "/lanleno/none";
        try {
            ActivityController<LGUDMPActivity> screen = lanlenoInterstitial();
            // With no ad, the LANLENO screen finishes on its own.
            Wait.until(() -> screen.get().isFinishing()); // its ad failed
            screen.pause().stop().destroy();
            Wait.until(() -> logged("[Interstitial] All Failed."));
            assertFalse(logged("[Interstitial] onReceiveAd " + SubAdlibAdViewLanleNo.class.getName()));
        } finally {
            mezzoInterstitial().errorCode = "0";
            AdRequester.DEFAULT_URL = lanleno;
        }
    }

    @Test
    public void photoViewerBannersStayHiddenWhenTheServerTurnsThemOff() {
        // Entry 1 of the ad list is switched off with N.
        AppData.getInstance().getServerConfig().getAd_list().get(1).setAd_use("N");
        ViewPhotoActivity viewer = viewer();
        idle(3000 + AdlibManager.ANSWER_TIMEOUT_MS);
        // Both banners are still received, two receive lines in all, yet the viewer keeps both
        // slots GONE.
        Wait.until(() -> ShadowLog.getLogsForTag("ADLIBr").stream().filter(l -> l.msg.startsWith("[Banner] onReceiveAd")).count() == 2);
        assertEquals(View.GONE, viewer.typeA.getVisibility());
        assertEquals(View.GONE, viewer.typeB.getVisibility());
    }

    @Test
    public void withoutAnAdListTheChatBannerGoesToTypeBWhichIsHiddenWhenEveryPlatformFails() {
        // Without an ad list the chat banner uses typeB, whose MEZZO placement is made to fail
        // just below.
        AppData.getInstance().getServerConfig().setAd_list(null);
        MezzoAds.Placement mezzo = MezzoAds.placement(SubAdlibAdViewMezzo.PUBLISHER, SubAdlibAdViewMezzo.MEDIA, "typeB");
        String lanleno = AdRequester.DEFAULT_URL;
        mezzo.errorCode = "1";
        AdRequester.DEFAULT_URL = "http://" + StubServer.HOST + ":" + StubServer.PORT + "/lanleno/none";
        try {
            ChattingActivity chat = chat();
            viewer();
            idle(3000 + AdlibManager.ANSWER_TIMEOUT_MS);
            // Once every platform has failed, typeB is hidden and empty, and typeA was never used.
            Wait.until(() -> chat.typeB.getVisibility() == View.GONE);
            assertEquals(0, chat.typeB.getChildCount());
            assertEquals(0, chat.typeA.getChildCount());
        } finally {
            mezzo.errorCode = "0";
            AdRequester.DEFAULT_URL = lanleno;
        }
    }
}
