/*
 * STAND-IN for the GCM client library's GCMRegistrar (GCM was shut down). The checks look for
 * what GCM needs on the device and in the manifest; register makes a registration id on this
 * machine for the app and its sender ids (an empty sender gets GCM's INVALID_SENDER error) and
 * hands the answer to the app's GCMBroadcastReceiver, as GCM's answer would come.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public final class GCMRegistrar {
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String PREFS = "com.google.android.gcm";
    private static int registrations;

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
        // Only the API level is checked, whereas GCM's library also required the Google Services
        // Framework package.
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
        }
    }

    /** The app must declare a receiver for GCM's messages. */
    public static void checkManifest(Context context) {
        Intent receive = new Intent(RECEIVE).setPackage(context.getPackageName());
        // GCM's library also checked the permissions and a REGISTRATION receiver.
        if (context.getPackageManager().queryBroadcastReceivers(receive, 0).isEmpty()) {
            throw new IllegalStateException("No receiver allowed to receive " + RECEIVE);
        }
    }

    public static void register(Context context, String... senderIds) {
        StringBuilder senders = new StringBuilder();
        for (String id : senderIds) {
            if (id == null || id.isEmpty()) continue;
            if (senders.length() > 0) senders.append(',');
            senders.append(id);
        }
        Intent answer = new Intent(REGISTRATION).setPackage(context.getPackageName());
        if (senders.length() == 0) {
            answer.putExtra("error", "INVALID_SENDER");
        } else {
            int n;
            synchronized (GCMRegistrar.class) {
                n = ++registrations;
            }
            answer.putExtra("registration_id", "stand-in:" + context.getPackageName() + ":" + senders + ":" + n);
        }
        context.sendBroadcast(answer);
    }

    public static String getRegistrationId(Context context) {
        // The id is kept across app upgrades, whereas GCM's library gave an empty id after a
        // version change.
        return prefs(context).getString("regId", "");
    }

    static void setRegistrationId(Context context, String registrationId) {
        prefs(context).edit().putString("regId", registrationId).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
