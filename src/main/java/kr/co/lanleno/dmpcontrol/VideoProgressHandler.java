/*
 * On message 101, polls video playback every 500 ms and records the furthest position played. It
 * shows or hides the ad icon by comparing that position with the icon's begin and dpTime values.
 */
package kr.co.lanleno.dmpcontrol;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.VideoView;

final class VideoProgressHandler extends Handler {
	private LGUDMPActivity activity;

	VideoProgressHandler(LGUDMPActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		if (message.what == 101) {
			activity.handler.removeMessages(101);

			VideoView videoView = (VideoView) this.activity.videoViewRef.get();
			if (videoView != null) {
				int playTime = videoView.getCurrentPosition();
				// playTime only grows, so seeking backwards does not move the icon timing back.
				activity.playTime = Math.max(activity.playTime, playTime);
				// No new message is scheduled once the VideoView reference is cleared, so the
				// polling stops.
				sendEmptyMessageDelayed(101, 500);
			}
			if (activity.imageViewRef != null && activity.adItem.getIcon() != null && activity.playTime > 0 && this.activity.duration > 0) {
				View vi = (View) activity.imageViewRef.get();
				// Position is in milliseconds and the icon values are compared in seconds, so
				// 12500 ms becomes 12.
				int playTime = activity.playTime / 1000;
				int nimageon = activity.adItem.getIcon().begin;
				int nlifetime = activity.adItem.getIcon().dpTime;

				if (vi.getVisibility() == View.GONE && activity.adItem.getIcon().enabled) {
					if (nimageon >= 0) {
						if (playTime >= nimageon) {
							vi.setVisibility(View.VISIBLE);
							vi.startAnimation(LGUDMPActivity.createSlideAnimation());
						}
					} else {
						// A negative begin counts back from the duration: with duration 30 and
						// begin -5, the icon appears at 25.
						if (playTime >= nimageon + activity.duration) {
							vi.setVisibility(View.VISIBLE);
							vi.startAnimation(LGUDMPActivity.createSlideAnimation());
						}
					}
				} else if (activity.adItem.getIcon().enabled && vi.getVisibility() == View.VISIBLE) {
					if (nimageon >= 0) {
						if (playTime >= (nimageon + nlifetime)) {
							// Clearing enabled stops a hidden icon from ever being shown again.
							activity.adItem.getIcon().enabled = false;
							vi.setAnimation(null);
							vi.setVisibility(View.GONE);
						}
					} else {
						if (playTime >= (nimageon + activity.duration + nlifetime)) {
							activity.adItem.getIcon().enabled = false;
							vi.setAnimation(null);
							vi.setVisibility(View.GONE);
						}
					}
				}
			}

		}
	}
}
