/*
 * One eagerly built instance holds the settings. refreshMinutes is volatile, so a value written on
 * any thread is seen on the main thread, where AdViewBase reads it for each reload; 5 minutes
 * becomes 300000 ms.
 */
package com.rentanix.adlib.platform;

/**
 * The ad platform's settings, one instance:
 * {@code AdPlatform.getInstance().settings.getRefreshMinutes()} is the refresh period of the ads,
 * in minutes.
 */
public final class AdPlatform {
    private static final AdPlatform instance = new AdPlatform();

    public final Settings settings = new Settings();

    public static AdPlatform getInstance() {
        return instance;
    }

    public static final class Settings {
        /** Refresh period in minutes; 5 by default. */
        public volatile int refreshMinutes = 5;

        public int getRefreshMinutes() {
            return refreshMinutes;
        }
    }
}
