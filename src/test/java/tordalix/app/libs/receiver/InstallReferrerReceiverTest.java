/*
 * Robolectric test of the install-referrer path. A broadcast of the store's INSTALL_REFERRER
 * action, aimed at this package, must reach the app's registered receiver. The receiver reports
 * the referrer string to the server as a set.path.inflow call, together with the device id.
 */
package tordalix.app.libs.receiver;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.mobile.chatting.Wait;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;
import tordalix.app.libs.Stand;
import tordalix.app.libs.http.HttpProtocol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** The store's referrer broadcast reaches the registered receiver, which reports it with the device id. */
    @Test
    public void referrerBroadcastSendsTheInflowPath() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the broadcast, so the permission is in place when the receiver runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        String referrer = "utm_source=stand-in&utm_campaign=spring";
        // setPackage limits delivery to this app's receivers.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", referrer));

        Wait.until(() -> Stand.lastCall("set.path.inflow", "path_inflow", referrer) != null);
        // The device_id sent must equal what HttpProtocol.getDeviceUuid returns for the same app.
        assertEquals(HttpProtocol.getDeviceUuid(app), Stand.lastCall("set.path.inflow", "path_inflow", referrer).get("device_id").getAsString());
    }
}
