/*
 * Dims a pressed banner image: alpha drops from 255 to 180 on touch down and returns to full 255
 * on release.
 */
package kr.co.lanleno.dmpcontrol.display;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class BannerTouchListener implements View.OnTouchListener {
	private VideoDisplay display = null;
	
	BannerTouchListener(VideoDisplay display) {
	}
	
	public final boolean onTouch(View view, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			((ImageView)view).setAlpha(180);
		} else if(event.getAction() == MotionEvent.ACTION_UP) {
			((ImageView)view).setAlpha(255);
		}

		// Returning false leaves the event unconsumed, so the banner's click listener still fires.
		return false;
	}
}
