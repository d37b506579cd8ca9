/*
 * Robolectric tests of BillingActivity against the StubServer, one on the Play path and one on the
 * T store path. The Play test binds its own InAppBillingService under the store's component name
 * and seeds preferences with a pending payment. The T store test runs under TstoreApp and goes
 * through IapPlugin. Both read their outcome through Stand, as recorded verify calls and grants.
 * The app settings each test runs under decide which market path the activity takes.
 */
package tordalix.app.libs.billing;

import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.vending.billing.InAppBillingService;
import com.google.gson.JsonObject;
import com.mobile.chatting.GlobalApplication;
import com.mobile.chatting.Wait;
import com.skplanet.dodo.IapPlugin;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;

import stub.StubServer;
import tordalix.app.libs.R;
import tordalix.app.libs.Stand;
import tordalix.app.libs.TordalixTestApplication;
import tordalix.app.libs.settings.AppSettings;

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
        // Started once for the class; every Stand lookup below depends on it.
        StubServer.start();
    }

    /** At start: the stored unverified payment is sent again on confirm, and the owned product items are consumed. */
    @Test
    public void startRetriesTheStoredPaymentAndConsumesOwnedItems() {
        Application app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        InAppBillingService play = new InAppBillingService();
        // coin_10 is one of the product ids in TordalixTestApplication's settings, so the start
        // should consume it.
        play.own(pkg, "coin_10", "inapp");
        play.own(pkg, "gift_box", "inapp"); // not one of the app's product ids
        // Binding this component name hands the activity the play object, so its consumes land
        // there and can be checked with owns.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"), play);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String unverified = "{\"orderId\":\"GPA.7\",\"productId\":\"coin_50\",\"purchaseToken\":\"token-retry-7\"}";
        // The flag, the signed data and the signature together make a pending unverified payment;
        // commit writes them before the activity starts.
        prefs.edit().putBoolean("exist_payment_info", true).putString("signed_data", unverified).putString("signature", "c2ln").commit();

        // setup runs create, start and resume, so the retry dialog is already showing when it
        // returns.
        Robolectric.buildActivity(BillingActivity.class).setup();
        // Confirming the dialog sends the payment again; idling the main looper for 300 ms lets
        // the work posted by the click run.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Wait.until(() -> !prefs.getBoolean("exist_payment_info", true) && !play.owns(pkg, "coin_10"));
        assertTrue(play.owns(pkg, "gift_box"));
        // The signed data is reset to an empty string rather than removed, so the null default
        // cannot make this pass.
        assertEquals("", prefs.getString("signed_data", null));
        JsonObject verify = Stand.lastCall("inapp.pay.verify", "signed_data", unverified);
        assertNotNull(verify);
        // The resend carries yn_retry Y and the order source mobile_android.
        assertEquals("Y", verify.get("yn_retry").getAsString());
        assertEquals("mobile_android", verify.get("by_order").getAsString());
        // The grant for the stored product coin_50 is keyed by its purchase token.
        assertEquals("coin_50", Stand.state().getAsJsonObject("grants").get("token-retry-7").getAsString());
    }

    @AppSettings(getMarket = "tstore", getBuildMode = "release", getDebugHost = "127.0.0.1:18080",
            getReleaseHost = "127.0.0.1:18080", getApiPath = "/api", getAppKey = "local-app-key",
            getDebugServerHost = "127.0.0.1:18080", getServerHost = "127.0.0.1:18080", getAppCode = "spinchattstore",
            getUploadUrl = "upload", getTstoreAppId = "OA00000001")
    public static class TstoreApp extends GlobalApplication {
    }

    /** T store purchase (entered through the private purchaseInApp, which nothing calls): only a paid item reaches tstore.inapp.pay.verify. */
    @Test
    @Config(application = TstoreApp.class)
    public void tstorePurchaseIsVerifiedByTheServer() throws Exception {
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
        // The method is private, so it is reached by reflection.
        Method purchaseInApp = BillingActivity.class.getDeclaredMethod("purchaseInApp", String.class);
        purchaseInApp.setAccessible(true);
        purchaseInApp.invoke(billing, "gem_1"); // unpaid: the plugin answers an error
        // gem_1 is never paid, so it must get no grant; gem_3 is marked paid before it is
        // purchased.
        IapPlugin.pay("gem_3");
        purchaseInApp.invoke(billing, "gem_3");

        Wait.until(() -> Stand.state().getAsJsonObject("grants").toString().contains("gem_3"));
        assertFalse(Stand.state().getAsJsonObject("grants").toString().contains("gem_1"));
        // The verify call is found by the T store app id from TstoreApp's settings.
        JsonObject verify = Stand.lastCall("tstore.inapp.pay.verify", "appid", "OA00000001");
        assertEquals("mobile_tstore", verify.get("by_order").getAsString());
    }
}
