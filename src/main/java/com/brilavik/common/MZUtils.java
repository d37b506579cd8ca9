/*
 * Reports whether the device has a connected network by asking the ConnectivityManager for its
 * active network; networkCheck only delegates to isOnline, so the two always agree.
 */
package com.brilavik.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * <pre>
 * com.brilavik.common
 *    |_ MZUtils.java
 * </pre>
 *
 * 네트워크 상태 유틸
 *
 */
public class MZUtils {

    /**
     * True when the device has a connected network; Nt and the views ask this before each request.
     */
    public static boolean isOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            // Any exception, such as a null context or a missing connectivity service, is passed
            // to MzLog.e and answered as offline instead of being thrown.
            MzLog.e(e.getMessage());
            return false;
        }
    }

    /**
     * Same check, used by the download thread before it opens a connection.
     */
    public static boolean networkCheck(Context context) {
        return isOnline(context);
    }
}
