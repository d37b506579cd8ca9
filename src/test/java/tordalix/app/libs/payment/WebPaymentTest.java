/*
 * Robolectric tests of the web payment screens against the StubServer. Each payment activity is
 * extended by a small subclass that supplies its hooks. The open helper starts one with mem_no,
 * item_no and pay_method extras and waits until its WebView has loaded the server's payment page.
 * The tests then act as the WebView would: they fetch the pages themselves, pass links to the
 * WebViewClient and call the page's JavaScript bridge, checking when the activity finishes. The
 * bank payment instead posts its details straight to the server.
 */
package tordalix.app.libs.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mobile.chatting.Wait;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.StubServer;
import tordalix.app.libs.R;
import tordalix.app.libs.Stand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPaymentTest {

    // the caller's part: a subclass of each payment activity
    public static class Auto extends PaymentActivity {
        public void startPayment() {}
        public void onPaymentDone() {}
    }
    public static class Card extends CardPayActivity {
        public void startPayment() {}
        public void onPaymentDone() {}
    }
    public static class Culture extends CulturePaymentActivity {
        public void onPaymentStart() {}
        public void onPaymentEnd() {}
    }
    public static class Phone extends PhonePaymentActivity {
        public void onPaymentStart() {}
        public void onPaymentEnd() {}
    }
    public static class Bank extends BankPayActivity {
        /**
         * Only Bank's hook does work: it sends the bank fields to the server without a web page.
         */
        public void startPayment() { requestBankPay("Stand-in Bank", "010", "1234", "5678"); }
        public void onPaymentDone() {}
    }

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Takes the href of the link with this id, and expects the id attribute to come right before
     * href in the tag; when none matches it fails with the whole page as the message.
     */
    private static String href(String html, String id) {
        Matcher m = Pattern.compile("id=\"" + id + "\" href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, m.find());
        return m.group(1);
    }

    /** Starts the web payment screen of the type for the member, and waits until its page is loading. */
    private static Activity open(Class<? extends Activity> type, String memNo) {
        // item_no is the class's simple name, which comes back in the toapp link checked below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("mem_no", memNo).putExtra("item_no", type.getSimpleName())
                .putExtra("pay_method", "card");
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        // Loading is not finished when setup returns, so the wait is for the WebView to record a
        // loaded url.
        Wait.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        return activity;
    }

    /** Each web payment loads the server's payment page; after paying, toapp: stays in the app and .../close on host:port ends it. */
    @Test
    public void eachWebPaymentLoadsItsPageAndEndsOnTheCloseUrl() {
        for (Class<? extends Activity> type : List.of(Auto.class, Card.class, Culture.class, Phone.class)) {
            Activity activity = open(type, "7");
            WebView web = activity.findViewById(R.id.webview);
            WebViewClient client = shadowOf(web).getWebViewClient();

            // The WebView records the url but does not fetch it, so the page is fetched directly.
            String pay = href(Stand.get(shadowOf(web).getLastLoadedUrl()), "pay");
            // False means the client lets the WebView load the pay link itself.
            assertFalse(type.getSimpleName(), client.shouldOverrideUrlLoading(web, pay));
            // Fetching the pay link acts as the payment; the page it returns holds the toapp and
            // close links.
            String done = Stand.get(pay);
            // Only the types other than Auto are checked for a toapp link; true means the app
            // handles it and the WebView loads nothing.
            if (type != Auto.class) {
                assertEquals("toapp:success:" + type.getSimpleName(), href(done, "toapp"));
                assertTrue(client.shouldOverrideUrlLoading(web, href(done, "toapp")));
            }
            // Neither the pay link nor the toapp link may end the screen; only the close link
            // does.
            assertFalse(activity.isFinishing());
            client.shouldOverrideUrlLoading(web, href(done, "close"));
            assertTrue(type.getSimpleName(), activity.isFinishing());
        }

        // This intent carries no pay_method, and startPayment is called by hand after setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Bank.class).putExtra("mem_no", "8").putExtra("item_no", "coin_10");
        Robolectric.buildActivity(Bank.class, intent).setup().get().startPayment();
        // mem_no 8 keeps this call apart from the web tests' 7 and 9.
        Wait.until(() -> Stand.lastCall("pay.bank.post", "mem_no", "8") != null);
        assertEquals("Stand-in Bank", Stand.lastCall("pay.bank.post", "mem_no", "8").get("bank_name").getAsString());
    }

    /** The page script calls window.android as the WebView would: only public, annotated methods. */
    private static void script(WebView web, String method) throws Exception {
        // The object registered under the name android, as page script sees it at window.android.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        Method m = bridge.getClass().getMethod(method);
        // A WebView exposes only methods with @JavascriptInterface to page script, so an
        // unannotated method fails here.
        assertTrue(method, m.isAnnotationPresent(JavascriptInterface.class));
        m.invoke(bridge);
    }

    /** The payment page's script steps back through the bridge, then closes the payment screen. */
    @Test
    public void thePageScriptGoesBackAndClosesThroughTheBridge() throws Exception {
        for (Class<? extends Activity> type : List.of(Auto.class, Card.class, Culture.class, Phone.class)) {
            Activity activity = open(type, "9");
            WebView web = activity.findViewById(R.id.webview);
            shadowOf(web).setCanGoBack(true); // the page has moved on from its first page
            script(web, "goBackIfPossible");
            // Idling the main looper lets any work posted by the bridge run before the goBack
            // calls are counted.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(type.getSimpleName(), 1, shadowOf(web).getGoBackInvocations());
            // Auto and Card expose closeActivity; Culture and Phone expose close.
            script(web, type == Auto.class || type == Card.class ? "closeActivity" : "close");
            assertTrue(type.getSimpleName(), activity.isFinishing());
        }
    }
}
