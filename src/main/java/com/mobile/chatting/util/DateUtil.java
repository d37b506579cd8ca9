/*
 * Formats epoch milliseconds in the device's default locale and time zone; each call builds its
 * own formatter, so none is shared between threads.
 */
package com.mobile.chatting.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** The time of day as "a hh:mm", e.g. "PM 03:07". */
    public static String convertTimeFormatAhhmm(long millis) {
        return new SimpleDateFormat("a hh:mm", Locale.getDefault()).format(new Date(millis));
    }
}
