/*
 * Reads and writes string and boolean values in the private preferences file "chatting". Each call
 * looks the file up by name, and the framework hands back the same cached instance, so writes are
 * seen by later reads at once.
 */
package com.mobile.chatting.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's values in one SharedPreferences file. */
public class SharedPreference {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("chatting", Context.MODE_PRIVATE);
    }

    public static String getSharedPreference(Context context, String key) {
        // A missing key gives null. A key stored as a boolean makes getString throw
        // ClassCastException, so each key must keep one type.
        return prefs(context).getString(key, null);
    }

    public static void putSharedPreference(Context context, String key, String value) {
        // commit writes synchronously before returning, so the value is on disk even if the
        // process ends right after; its success flag is ignored.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void putSharedPreference(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBooleanSharedPreference(Context context, String key) {
        return getBooleanSharedPreference(context, key, false);
    }

    public static boolean getBooleanSharedPreference(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }
}
