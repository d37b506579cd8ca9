/*
 * Groups a Context, a SensorManager, a Sensor and a SensorEventListener in one helper, with a
 * constructor that takes the ad's WebView and a static start and stop pair.
 */
package kr.co.lanleno.dmpcontrol.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.webkit.WebView;

public final class SensorHelper {
    private static String TAG = "SensorInfo";

    private Sensor sensor;
    private Context context;
    private SensorManager sensorManager;
    private SensorEventListener sensorListener;

    public SensorHelper(Context context, WebView webView) {
    }

    public static void start() {
    }

    private static void stop() {
    }
}
