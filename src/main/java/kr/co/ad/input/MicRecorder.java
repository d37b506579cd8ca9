/*
 * Records microphone input into a file in the app's files directory while a timer samples its peak
 * amplitude and reports it through the listener. The listener and recorder are package-visible so
 * AmplitudeSampler can read them. stopMonitoring stops and releases the recorder, deletes the file
 * and cancels the timer.
 */
package kr.co.ad.input;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Utility class for monitoring microphone input values
 */
public final class MicRecorder {
	SensorValueListener listener;

	MediaRecorder recorder;
	
	private Timer sampleTimer;
	private TimerTask sampleTask;
	
	private String cacheDir;
	private long startTime;
	private String label;
	
	public MicRecorder(final Context context, SensorValueListener listener) {
		this.listener = listener;
		this.cacheDir = context.getFilesDir().getAbsolutePath();
	}
	
	public void startMonitoring() {
		File storedir = new File(cacheDir);
		if(!storedir.exists()) {
			storedir.mkdirs();
		}
		if(recorder == null) {
			try {
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
				recorder.setMaxDuration(60000);
				recorder.setOutputFile(cacheDir + "/" + "gapping.data");
				recorder.prepare();
				recorder.start();
			} catch(Exception e) {
				// If any setup step fails, the recorder is left null, but sampling still starts
				// and reports from a zero reading.
				recorder = null;
			}
		}
		
		this.sampleTimer = new Timer();
		this.sampleTask = new AmplitudeSampler(this);
		// The first sample comes after 1000 ms, then one every 200 ms, on the timer's own thread.
		this.sampleTimer.schedule(this.sampleTask, 1000, 200);
	}
	
	public synchronized void stopMonitoring() {
		if(this.recorder != null) {
			try {
				recorder.stop();
			} catch (IllegalStateException e) {
				//ignore
			} catch(RuntimeException stopException) {
			} catch(Exception e) {
			}
			recorder.release();
			recorder = null;
		}
		
		File file = new File(cacheDir + "/" + "gapping.data");
		if(file.exists()) {
			file.delete();
		}
		
		if(this.sampleTimer != null) {
			this.sampleTimer.cancel();
		}
	}
}
