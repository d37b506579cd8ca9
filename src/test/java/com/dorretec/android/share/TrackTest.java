/*
 * Checks that ShareUtil's ad-view setup fetches the stub's track configuration, keeps a matching
 * group and stores its period. It then applies the interval, so a repeat request made right away
 * is refused.
 */
package com.dorretec.android.share;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.mobile.chatting.Wait;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.MezzoAds;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Test
    public void confKeepsMatchingGroupsAndIntervalRefusesARepeat() {
        // The stub config sets a 60-second interval and three groups for app track and slot m. The
        // stored group number shows that group 7 is the one kept.
        MezzoAds.intervalSec = "60";
        MezzoAds.addGroup("track", "m", "7", "1", "x.y^com.mobile.chatting", "0", "");
        MezzoAds.addGroup("track", "m", "8", "1", "not.installed", "0", "");
        MezzoAds.addGroup("track", "m", "9", "0", "", "1", "com.mobile.chatting");
        Context ctx = RuntimeEnvironment.getApplication();
        // Clearing isInit makes the singleton fetch the configuration again instead of reusing
        // state from an earlier test.
        ShareUtil.getInstance().isInit = false;
        List<Boolean> allowed = new CopyOnWriteArrayList<>();
        ShareUtil.getInstance().setAdViewCode(ctx, "track", "m", "s", ShareUtil.AdViewType.BANNER, 1, "java", allowed::add);
        Wait.until(() -> allowed.size() == 1);
        ShareUtil.getInstance().setAdViewCode(ctx, "track", "m", "s", ShareUtil.AdViewType.BANNER, 1, "java", allowed::add);
        Wait.until(() -> allowed.size() == 2);

        assertEquals(Arrays.asList(true, false), allowed);
        assertEquals("7", Track.getInstance().getPreferences(ctx, "ad_group_no" + "track" + "m"));
        assertEquals("600000", Track.getInstance().getPreferences(ctx, "conf_period"));
        // The stub's configuration is static, so it is reset for any later test.
        MezzoAds.resetConf();
    }
}
