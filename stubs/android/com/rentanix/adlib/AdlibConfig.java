/*
 * STAND-IN for the ad mediation library's AdlibConfig (an ad service, not rebuilt): it records
 * the bound platforms, name -> adapter class, in binding order.
 */
package com.rentanix.adlib;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdlibConfig {

    private static final AdlibConfig INSTANCE = new AdlibConfig();

    final Map<String, String> platforms = new LinkedHashMap<String, String>();
    boolean useKMBadWord = true;

    public static AdlibConfig getInstance() {
        return INSTANCE;
    }

    public void bindPlatform(String name, String className) {
        platforms.put(name, className);
    }

    public void setUseKMBadWord(boolean use) {
        useKMBadWord = use;
    }
}
