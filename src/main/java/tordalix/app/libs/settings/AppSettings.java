/*
 * Declares the build's settings as an annotation on the application class. Runtime retention lets
 * them be read reflectively while the app starts, and the elements pick the market, server hosts,
 * API path, transport and keys.
 */
package tordalix.app.libs.settings;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The app's settings, put on its HandaApplication subclass and read at onCreate through
 * getSettings().
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AppSettings {
    /** "google" or "tstore": the store the build is for. */
    String getMarket();

    /** A value containing "debug" selects the debug hosts. */
    String getBuildMode();

    /** host[:port] of the API server, for debug and release builds. */
    String getDebugHost();

    String getReleaseHost();

    /** Path of the API on that host. */
    String getApiPath();

    /** "true" sends requests with Apache HttpClient, otherwise HttpURLConnection. */
    String getUseHttpClient() default "false";

    /** Scheme of the calls sent with setSecure(true). */
    String getSecureScheme() default "https://";

    String getAppKey();

    /** Raw resource of the PEM key that encrypts otp_key; 0 when there is none. */
    int getKeyResId() default 0;

    /** host[:port] of the web server (terms, photos, uploads), for debug and release builds. */
    String getDebugServerHost();

    String getServerHost();

    /** The app's code, such as "minchatgoogle". */
    String getAppCode();

    /** Path of the photo upload on the web server. */
    String getUploadUrl();

    /**
     * Elements with a default may be left out of the annotation. Those without one, such as the
     * hosts and the app key, must always be given.
     */
    String getSenderId() default "";

    String getPublicKey() default "";

    String getTstoreAppId() default "";

    String getCallbackPrefix() default "";

    /**
     * Defaults to an empty array, so code reading it sees no product IDs rather than null.
     */
    String[] getProductIds() default {};
}
