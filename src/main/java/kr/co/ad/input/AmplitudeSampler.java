package kr.co.ad.input;

import java.util.TimerTask;

final class AmplitudeSampler extends TimerTask {
	private MicRecorder owner;
	AmplitudeSampler(MicRecorder owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		double peakToDBoffset_ = 20; //Convert the amplitude into dB.
		double offset  = 40; //(reference to minimum amplitude)
		double maxExpectingAmp = 51805.5336;
		// With no recorder, x is 0, log10 gives negative infinity, and the clamp below maps it to
		// 0. The recorder is read under the owner's lock, which stopMonitoring holds while it
		// stops, releases and drops it.
		double x;
		synchronized (owner) {
			x = (this.owner.recorder != null) ? this.owner.recorder.getMaxAmplitude() : 0.0;
		}

		double db = peakToDBoffset_ * Math.log10(x / maxExpectingAmp / 0.0002);
		
		// dB is clamped to the range [40, 75] and scaled to 0–100; for example, 57.5 dB gives
		// (17.5 / 35) * 100 = 50.
		if(db <= offset) {
			db = offset;
		} else if(db >= offset + 35) {
			db = offset + 35;
		}
		owner.listener.onSensorValue("MIC", String.valueOf((db - offset) / 35.0 * 100));
	}
}
