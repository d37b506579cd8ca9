/*
 * Turns orientation or rotation-vector sensor events into an "azimuth,pitch,roll" string and hands
 * it to the listener, keyed by the sensor type. The constructor picks the sensor, startListening
 * and stopListening register and unregister this object, and onSensorChanged converts each event.
 */
package kr.co.ad.input;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Utility class for monitoring orientation sensor input values
 */
public final class OrientationSensor implements SensorEventListener {

	final class OrientationData {
		public float azimuth = 0.0f;
		public float pitch = 0.0f;
		public float roll = 0.0f;
		
		@Override
		public String toString() {
			return azimuth + "," + pitch + "," + roll;
		}
	}
	
	private float[] orientationAngles = new float[3];
	/**
	 * Scratch buffers reused on every event; the matrix has 16 entries, the 4x4 form that
	 * getRotationMatrixFromVector and getOrientation accept.
	 */
	private float[] rotationMatrix = new float[16];

	private SensorManager sensorManager;
	private Sensor sensor;
	
	SensorValueListener listener;
	
	private String sensorType = "ORIENTATION";
	
	/**
	 * Using sensor input values
	 * @param context
	 * @param type {ORIENTATION | ROTATION_VECTOR}
	 * @param listener
	 */
	public OrientationSensor(final Context context, String type, SensorValueListener listener) {
		this.listener = listener;
		this.sensorType = type;
		
		int sensorCode = Sensor.TYPE_ORIENTATION;
		// Any type other than "ORIENTATION" picks the rotation vector sensor, but onSensorChanged
		// converts only the exact strings "ORIENTATION" and "ROTATION_VECTOR", so any other type
		// reports 0.0,0.0,0.0.
		if(!type.equals("ORIENTATION")) {
			sensorCode = Sensor.TYPE_ROTATION_VECTOR;
		}

		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		    // Without such a sensor, sensor stays null and startListening registers nothing.
		    if(sensorManager.getDefaultSensor(sensorCode) != null) {
		    	sensor = sensorManager.getDefaultSensor(sensorCode);
		    } 
	}
	
	public void startListening() {
		if (sensorManager != null && sensor != null) {
	    	sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
	    }
	}
	
	public void stopListening() {
		sensorManager.unregisterListener(this);
	}
     
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
       
    @Override
    public void onSensorChanged(SensorEvent event) {
       	OrientationData orientationData = new OrientationData();
    		
       	if(sensorType.equals("ORIENTATION")) {
    	    	// Each angle is cut to whole degrees, divided by its range and truncated to two
    	    	// decimals: an azimuth of 270.8 becomes 270, then 0.75. Pitch uses 180 and is
    	    	// negated, and roll uses 90.
    	    	float azimuthValue = (int)((int) event.values[0] / (float) 360 * 100) / (float) 100;
    	    	orientationData.azimuth = azimuthValue;

    	    	float pitchValue = (int)((int) event.values[1] / (float) 180 * 100) / (float) 100;
           	orientationData.pitch = -pitchValue;

           	float rollValue = (int)((int) event.values[2] / (float) 90 * 100) / (float) 100;
           	orientationData.roll = rollValue;
       	} else if(sensorType.equals("ROTATION_VECTOR")) {
           	SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
           	// Radians become degrees, then adding 360 and taking the remainder maps them into 0 to
           	// 360, so -90 becomes 270.
           	orientationData.azimuth = (float) (Math.toDegrees(SensorManager.getOrientation(rotationMatrix, orientationAngles)[0]) + 360) % 360;
           	orientationData.pitch = (float) (Math.toDegrees(SensorManager.getOrientation(rotationMatrix, orientationAngles)[1]) + 360) % 360;
           	orientationData.roll = (float) (Math.toDegrees(SensorManager.getOrientation(rotationMatrix, orientationAngles)[2]) + 360) % 360;
       	}
    		
    	if(this.listener != null) {
			this.listener.onSensorValue(this.sensorType, orientationData.toString());
		}
       }
}
