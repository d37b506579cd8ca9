package com.dorretec.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorretec.android.MezzoWait;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.MezzoAds;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdPlayerInterfaceTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    private static long sent(String kind, String slot) {
        return MezzoAds.events(kind).stream().filter(e -> slot.equals(e.params.get("slot"))).count();
    }

    @Test
    public void videoUrlAndEachTrackingPingOnce() {
        List<String> urls = new CopyOnWriteArrayList<>();
        AdPlayerInterface player = new AdPlayerInterface(RuntimeEnvironment.getApplication());
        player.setAdPlayListener((v, url) -> urls.add(url));
        player.initalize("app7", "win3");
        player.setCateContent("music", "12");
        player.setAdViewCode("video", "m", "s");
        MezzoWait.until(() -> !urls.isEmpty());
        assertTrue(urls.get(0).endsWith("/mezzo/video/app7win3.mp4"));

        player.start_chromecast();
        player.first_chromecast();
        player.mid_chromecast();
        player.third_chromecast();
        player.end_chromecast();
        player.start_chromecast();
        player.end_chromecast();
        MezzoWait.until(() -> sent("vimp", "app7win3") == 1 && sent("vtrack", "app7win3") == 5);
        assertEquals(1, sent("vimp", "app7win3"));
        assertTrue(MezzoAds.events("vtrack").stream().anyMatch(e -> "midpoint".equals(e.params.get("e"))
                && "12".equals(e.params.get("cat")) && e.params.containsKey("d_adid")));
    }
}
