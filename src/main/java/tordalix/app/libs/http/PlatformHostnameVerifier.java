/*
 * Checks HTTPS host names by handing each one to HttpsURLConnection's default verifier, so a
 * verifier installed later with setDefaultHostnameVerifier applies from the next check on.
 */
package tordalix.app.libs.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * The owner argument is not kept. Each check uses the default HttpsURLConnection verifier current
 * at call time.
 */
final class PlatformHostnameVerifier implements HostnameVerifier {
    PlatformHostnameVerifier(HttpProtocol owner) {
    }

    @Override
    public final boolean verify(String string, SSLSession session) {
        // Delegate to the platform's standard hostname check
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(string, session);
    }
}
