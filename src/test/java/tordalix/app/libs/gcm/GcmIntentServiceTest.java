/*
 * Robolectric test of push handling: registration through RegistrationInfo and GcmIntentService,
 * then kill pushes sent as broadcasts. Robolectric only records started services, so each service
 * start is picked up with getNextStartedService and fed by hand to the same ServiceController. The
 * test depends on that one controller handling every intent in order.
 */
package tordalix.app.libs.gcm;

import android.app.Application;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.mobile.chatting.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import tordalix.app.libs.TordalixTestApplication;
import tordalix.app.libs.activity.BaseActivity2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TordalixTestApplication.class)
public class GcmIntentServiceTest {

    /** Registration through the GCM stand-in; then a kill push with an empty ver is ignored and one with a newer ver closes the activities. */
    @Test
    public void registersThenTheKillSwitchClosesTheActivities() {
        Application app = RuntimeEnvironment.getApplication();
        RegistrationInfo.startRegistration(app);
        // startRegistration starts a service rather than returning an id, so the test waits for
        // that start and runs its intent.
        Wait.until(() -> shadowOf(app).peekNextStartedService() != null);
        ServiceController<GcmIntentService> service = Robolectric.buildService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create();
        service.startCommand(0, 1);
        // The id must contain the sender id 100200300 from TordalixTestApplication's settings,
        // between colons.
        Wait.until(() -> GCMRegistrar.getRegistrationId(app).contains(":100200300:"));

        BaseActivity2 open = Robolectric.buildActivity(BaseActivity2.class).setup().get();
        // Start ids go on from 2 because 1 went to the registration command.
        int startId = 2;
        for (String ver : new String[]{"", "99"}) {
            // The empty ver comes first and must leave the activity open, so a later close can
            // only come from the push with ver 99.
            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("kill", "Y").putExtra("ver", ver);
            app.sendBroadcast(push);
            Wait.until(() -> shadowOf(app).peekNextStartedService() != null);
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, startId++);
            if (ver.isEmpty()) assertFalse(open.isFinishing());
        }
        // the worker thread survived the empty ver and handled the newer one
        Wait.until(open::isFinishing);
        // Finishing the activities also empties the static arrActivity collection.
        assertTrue(BaseActivity2.arrActivity.isEmpty());
    }
}
