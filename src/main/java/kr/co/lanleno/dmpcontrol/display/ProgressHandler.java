package kr.co.lanleno.dmpcontrol.display;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.VideoView;

import kr.co.lanleno.dmpcontrol.main.AdLoader;
import kr.co.lanleno.dmpcontrol.util.AdUtils;

/**
 * Polls playback every 500 ms while the VideoView exists, and shows or hides the icon banner.
 */
final class ProgressHandler extends Handler {
	private VideoDisplay display = null;
	
	ProgressHandler(VideoDisplay display){
		super();
		this.display = display;
	}
	
	public final void handleMessage(Message message) {
		if(message.what == 101) {
			// Pending ticks are removed first so only one loop runs, even if 101 is sent again.
			display.progressHandler.removeMessages(101);
			VideoView var2 = display.videoView.get();
			if(var2 != null) {
				int var3 = var2.getCurrentPosition();
				// Max keeps the furthest point even if the user seeks back.
				display.playedSeconds = Math.max(display.playedSeconds, var3);
				// The loop stops once the VideoView has been collected.
				this.sendEmptyMessageDelayed(101, 500L);
			}

			// Show or hide the icon banner depending on the configured delay and duration
			if(display.bannerView != null) {
				AdLoader var4 = display.adData.get();
				if(var4.getContent().getIcon() != null && display.playedSeconds > 0 && display.durationSeconds > 0) {
					View var5 = display.bannerView.get();
					// Milliseconds to seconds: 12,400 gives 12.
					int var6 = display.playedSeconds / 1000;
					int var7 = var4.getContent().getIcon().begin;
					int var8 = var4.getContent().getIcon().dpTime;
					if(var5.getVisibility() == 8 && var4.getContent().getIcon().enabled) {
						if(var7 >= 0) {
							// With delay 5 and duration 3, the banner appears at 5 s and hides
							// from 8 s.
							if(var6 >= var7) {
								var5.setVisibility(0);
								var5.startAnimation(AdUtils.createSlideUpAnimation());
							}
						} else if(var6 >= display.durationSeconds + var7) {
							var5.setVisibility(0);
							var5.startAnimation(AdUtils.createSlideUpAnimation());
						}
					} else if(var4.getContent().getIcon().enabled && var5.getVisibility() == 0) {
						if(var7 >= 0) {
							if(var6 >= var7 + var8) {
								// Clearing shown keeps the banner from appearing again.
								var4.getContent().getIcon().enabled = false;
								var5.setAnimation(null);
								var5.setVisibility(8);
							}
						} else if(var6 >= var7 + display.durationSeconds + var8) {
							var4.getContent().getIcon().enabled = false;
							var5.setAnimation(null);
							var5.setVisibility(8);
						}
					}
				}
			}
		}
	}
}
