/*
 * Robolectric tests of the intro screen's start-up gate, run against the local StubServer. On
 * start the intro must ask for READ_PHONE_STATE. Once that is granted, the server's refusal of the
 * version check must appear in a MessageDialog, and no server.config call may follow. The second
 * test drives the denial path: the explanation dialog, the repeated request, and the close after
 * never ask again. Both tests read the server's shared call log through Wait.admin("state").
 */
package com.mobile.chatting;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import com.mobile.chatting.dialog.CommonAlertDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;
import tordalix.app.libs.dialog.MessageDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicenseGateTest {

    /**
     * Runs once, before any activity is built, because the intro calls the server as soon as the
     * permission is granted.
     */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** The start: phone permission asked, chk.app.ver refused by the server, refusal shown. */
    @Test
    public void startAsksPermissionThenShowsTheLicenceRefusal() {
        // Counted before the activity exists because the server's log also holds calls from
        // earlier tests; only this test's calls may change the count.
        int configCalls = configCalls();
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        // setup() runs the intro through its start, which must already have asked for the
        // permission; the shadow records the request and shows no system prompt.
        ShadowActivity.PermissionsRequest request = shadowOf(intro.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);

        // The grant is recorded in the shadow before the callback, so any later permission check
        // by the intro agrees with the result; 0 is PackageManager.PERMISSION_GRANTED.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        intro.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});

        // The version check answers off the main thread, so the looper is pumped until the latest
        // dialog is a showing MessageDialog.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals("This version of the app is no longer supported.",
                ((TextView) refusal.findViewById(tordalix.app.libs.R.id.txt)).getText().toString());
        // The server's call log comes back as one string; finding chk.app.ver in it ties the
        // refusal to the version check.
        assertTrue(Wait.admin("state").get("calls").toString().contains("chk.app.ver"));
        // the gate holds: the intro does not go on to the server config
        assertEquals(configCalls, configCalls());
    }

    /** A plain denial explains and asks again; a denial with "never ask again" closes the intro. */
    @Test
    public void deniedPhonePermissionIsAskedAgainUntilNeverAskAgain() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        // With the rationale flag true, the denial counts as a plain one, so the intro must
        // explain and stay open.
        shadowOf(intro.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        // -1 is PackageManager.PERMISSION_DENIED.
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        assertFalse(intro.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonAlertDialog);
        // Confirming the explanation must send a new request; the wait ends once the shadow's last
        // request is a different object.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkContainer).performClick();
        Wait.until(() -> shadowOf(intro).getLastRequestedPermission() != request);

        shadowOf(intro.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        // The old request code is reused; with the rationale flag now false, the denial reads as
        // never ask again and the intro finishes.
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        assertTrue(intro.isFinishing());
    }

    private static int configCalls() {
        // The limit -1 keeps trailing empty pieces. A log ending in server.config splits into two
        // pieces, giving 1; a log without it stays one piece, giving 0.
        return Wait.admin("state").get("calls").toString().split("server\\.config", -1).length - 1;
    }
}
