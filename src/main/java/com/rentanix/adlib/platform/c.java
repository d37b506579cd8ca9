package com.rentanix.adlib.platform;

/**
 * The ad platform's settings, one instance: {@code c.a().g.A()} is the refresh period of the
 * ads, in minutes.
 */
public final class c {
    private static final c instance = new c();

    public final Settings g = new Settings();

    public static c a() {
        return instance;
    }

    public static final class Settings {
        /** Refresh period in minutes; 5 by default. */
        public volatile int refreshMinutes = 5;

        public int A() {
            return refreshMinutes;
        }
    }
}
