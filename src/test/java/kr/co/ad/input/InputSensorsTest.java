/*
 * Robolectric tests of two input sources that report a named value to a (key, value) callback.
 * OrientationSensor is fed a synthetic event through the shadow SensorManager. MicRecorder's
 * MediaRecorder is checked through its shadow's state. Each test also checks the stop path: the
 * sensor listener must be removed, and the recorder must be released with no output file left.
 */
package kr.co.ad.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class InputSensorsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void orientationReachesItsListenerAxisByAxis() {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The shadow manager has no sensors until one is added, so the orientation sensor must be
        // registered before startListening.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(manager).addSensor(sensor);
        List<String> values = new ArrayList<>();
        OrientationSensor orientation = new OrientationSensor(context, "ORIENTATION", (k, v) -> values.add(k + " " + v));
        orientation.startListening();
        // azimuth 90 of 360, pitch -45 of 180 (reported negated), roll 30 of 90
        shadowOf(manager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {90f, -45f, 30f}).build());
        // Each axis is divided by its range and written with two decimals: 90/360 = 0.25, -45
        // negated gives 45/180 = 0.25, and 30/90 = 0.33.
        assertEquals(Collections.singletonList("ORIENTATION 0.25,0.25,0.33"), values);
        orientation.stopListening();
        assertFalse(shadowOf(manager).hasListener(orientation));
    }

    @Test
    public void micAmplitudeReachesItsListenerAndTheMicIsReleased() throws Exception {
        List<String> values = new CopyOnWriteArrayList<>();
        MicRecorder mic = new MicRecorder(context, (k, v) -> values.add(k + " " + v));
        mic.startMonitoring();
        // Package-private field, read directly to reach the recorder's shadow.
        MediaRecorder recorder = mic.recorder;
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        // The amplitude is reported from another thread, so the test polls the thread-safe list
        // for up to 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (values.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20);
        // the shadow recorder hears silence: the bottom of the 40-75 dB scale
        assertEquals("MIC 0.0", values.get(0));

        mic.stopMonitoring();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        // No gapping.data file may be left in the files directory after stopping.
        assertFalse(new File(context.getFilesDir(), "gapping.data").exists());
    }
}
