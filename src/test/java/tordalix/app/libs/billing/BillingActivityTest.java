package tordalix.app.libs.billing;

import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.vending.billing.InAppBillingService;
import com.google.gson.JsonObject;
import com.mobile.chatting.Wait;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stub.StubServer;
import tordalix.app.libs.R;
import tordalix.app.libs.Stand;
import tordalix.app.libs.TordalixTestApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TordalixTestApplication.class)
public class BillingActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** At start: the stored unverified payment is sent again on confirm, and the owned product items are consumed. */
    @Test
    public void startRetriesTheStoredPaymentAndConsumesOwnedItems() {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        InAppBillingService play = new InAppBillingService();
        play.own(pkg, "coin_10", "inapp");
        play.own(pkg, "gift_box", "inapp"); // not one of the app's product ids
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"), play);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String unverified = "{\"orderId\":\"GPA.7\",\"productId\":\"coin_50\",\"purchaseToken\":\"token-retry-7\"}";
        prefs.edit().putBoolean("exist_payment_info", true).putString("signed_data", unverified).putString("signature", "c2ln").commit();

        Robolectric.buildActivity(BillingActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Wait.until(() -> !prefs.getBoolean("exist_payment_info", true) && !play.owns(pkg, "coin_10"));
        assertTrue(play.owns(pkg, "gift_box"));
        assertEquals("", prefs.getString("signed_data", null));
        JsonObject verify = Stand.lastCall("inapp.pay.verify", "signed_data", unverified);
        assertNotNull(verify);
        assertEquals("Y", verify.get("yn_retry").getAsString());
        assertEquals("mobile_android", verify.get("by_order").getAsString());
        assertFalse(Stand.state().getAsJsonObject("grants").get("token-retry-7").isJsonNull());
    }
}
