/*
 * The application object. Its AppSettings annotation gives the HandaApplication base its market,
 * build mode, hosts, API path, scheme, key and app code. onCreate records the single instance,
 * resets the counter and starts Firebase. It also keeps a plain static count of resumed screens,
 * which BaseActivity raises and lowers.
 */
package com.mobile.chatting;

import com.google.firebase.FirebaseApp;

import tordalix.app.libs.HandaApplication;
import tordalix.app.libs.settings.AppSettings;

/**
 * The application. Its settings point every host at the stand-in server on this machine
 * (stubs/server, 127.0.0.1:18080).
 */
@AppSettings(
        getMarket = "google",
        getBuildMode = "release",
        getDebugHost = "127.0.0.1:18080",
        getReleaseHost = "127.0.0.1:18080",
        getApiPath = "/api",
        getSecureScheme = "http://", // the stand-in server speaks plain HTTP
        getAppKey = "local-app-key",
        getDebugServerHost = "127.0.0.1:18080",
        getServerHost = "127.0.0.1:18080",
        getAppCode = "spinchatgoogle",
        getUploadUrl = "upload")
public class GlobalApplication extends HandaApplication {

    public static String ADLIB_API_KEY = "local-adlib-key";
    public static boolean ADLIB_TEST_MODE = false;

    private static GlobalApplication application;
    /**
     * Not synchronized. Activity lifecycle callbacks run on the main thread, which keeps the
     * increments and decrements in order.
     */
    private static int visibleActivities;

    public static GlobalApplication getApplication() {
        // Null until onCreate has run.
        return application;
    }

    /** True while one of the app's activities is resumed (counted by BaseActivity). */
    public static boolean isActivityVisible() {
        return visibleActivities > 0;
    }

    static void activityResumed() {
        visibleActivities++;
    }

    static void activityPaused() {
        visibleActivities--;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        visibleActivities = 0;
        FirebaseApp.initializeApp(this);
    }
}
