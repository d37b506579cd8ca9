package kr.co.lanleno.dmpcontrol.display;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Same as CloseTouchListener, but restores full alpha 255.
 */
final class BannerTouchListener implements View.OnTouchListener {
	private VideoDisplay display = null;
	
	BannerTouchListener(VideoDisplay display) {
	}
	
	public final boolean onTouch(View var1, MotionEvent var2) {
		if(var2.getAction() == 0) {
			((ImageView)var1).setAlpha(180);
		} else if(var2.getAction() == 1) {
			((ImageView)var1).setAlpha(255);
		}

		return false;
	}
}
