/*
 * Drives the video progress tick. Each message with what 101 records the furthest playback
 * position and reschedules itself every 500 ms while the VideoView is still reachable. It then
 * shows or hides the icon banner from that position. It reads and writes VideoDisplay's
 * playedSeconds and the icon's enabled flag, which are shared with the logging paths.
 */
package kr.co.lanleno.dmpcontrol.display;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.VideoView;

import kr.co.lanleno.dmpcontrol.main.AdLoader;
import kr.co.lanleno.dmpcontrol.util.AdUtils;

final class ProgressHandler extends Handler {
	private VideoDisplay display = null;
	
	ProgressHandler(VideoDisplay display){
		super();
		this.display = display;
	}
	
	public final void handleMessage(Message message) {
		if(message.what == 101) {
			// Dropping any queued tick first keeps only one 101 pending.
			display.progressHandler.removeMessages(101);
			VideoView videoView = display.videoView.get();
			if(videoView != null) {
				int position = videoView.getCurrentPosition();
				// The position is in milliseconds; max keeps the value from going down when the
				// position moves back.
				display.playedSeconds = Math.max(display.playedSeconds, position);
				this.sendEmptyMessageDelayed(101, 500L);
			}

			// Show or hide the icon banner depending on the configured delay and duration
			if(display.bannerView != null) {
				AdLoader adData = display.adData.get();
				if(adData.getContent().getIcon() != null && display.playedSeconds > 0 && display.durationSeconds > 0) {
					View banner = display.bannerView.get();
					// Whole seconds, e.g. 8700 ms gives 8.
					int seconds = display.playedSeconds / 1000;
					int begin = adData.getContent().getIcon().begin;
					int dpTime = adData.getContent().getIcon().dpTime;
					if(banner.getVisibility() == View.GONE && adData.getContent().getIcon().enabled) {
						// A non-negative begin counts from the start, so begin 3 shows the banner
						// at 3 s. A negative begin counts from the end, so begin -5 with a 30 s
						// video shows it at 25 s.
						if(begin >= 0) {
							if(seconds >= begin) {
								banner.setVisibility(View.VISIBLE);
								banner.startAnimation(AdUtils.createSlideUpAnimation());
							}
						} else if(seconds >= display.durationSeconds + begin) {
							banner.setVisibility(View.VISIBLE);
							banner.startAnimation(AdUtils.createSlideUpAnimation());
						}
					} else if(adData.getContent().getIcon().enabled && banner.getVisibility() == View.VISIBLE) {
						if(begin >= 0) {
							if(seconds >= begin + dpTime) {
								// Clearing enabled keeps the banner from showing again; with begin
								// 3 and dpTime 5 it is hidden at 8 s.
								adData.getContent().getIcon().enabled = false;
								banner.setAnimation(null);
								banner.setVisibility(View.GONE);
							}
						} else if(seconds >= begin + display.durationSeconds + dpTime) {
							adData.getContent().getIcon().enabled = false;
							banner.setAnimation(null);
							banner.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}
}
