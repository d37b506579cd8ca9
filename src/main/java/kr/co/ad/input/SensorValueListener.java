/*
 * Receives each reading as a sensor key and its value encoded as a string.
 */
package kr.co.ad.input;

public interface SensorValueListener {
	void onSensorValue(String key, String value);
}
