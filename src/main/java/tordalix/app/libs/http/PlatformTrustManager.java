/*
 * Answers certificate-chain checks for both sides of a TLS connection by passing them to the X509
 * trust manager the platform builds over its system trust store. Lookup failures and chain
 * failures both reach the caller as CertificateException.
 */
package tordalix.app.libs.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Client and server checks go to the platform's default X509 trust manager, which is looked up
 * anew on every call.
 */
final class PlatformTrustManager implements X509TrustManager {
    @Override
    public final void checkClientTrusted(X509Certificate[] xcerts, String authType)
        throws CertificateException {
        // Any CertificateException from the lookup or from the chain check itself propagates
        // unchanged to the caller.
        defaultTrustManager().checkClientTrusted(xcerts, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] xcerts, String authType)
        throws CertificateException {
        defaultTrustManager().checkServerTrusted(xcerts, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {

        // Reports no accepted issuers, regardless of what the platform store holds.
        return new X509Certificate[0];
    }

    // The platform's trust manager backed by the system key store
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            // The default algorithm is the one the Java security configuration names for trust
            // managers.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory use the system default trust store.
            factory.init((KeyStore) null);
            // The first X509TrustManager in the factory's list is used, and trust managers of any
            // other type are skipped.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Lookup failures are rethrown as CertificateException, so callers see an ordinary
            // trust failure.
            throw new CertificateException(e);
        }
        // This is reached only when the factory returns no X509TrustManager.
        throw new CertificateException("No default X509TrustManager");
    }
}
