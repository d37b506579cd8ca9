package kr.co.lanleno.dmpcontrol.display;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Raises alpha on one touch action and restores 100 on another. Returning false lets the click
 * listener still fire.
 */
final class CloseTouchListener implements View.OnTouchListener {
	private VideoDisplay display = null;
	
	CloseTouchListener(VideoDisplay display) {
	}
	
	public final boolean onTouch(View var1, MotionEvent var2) {
		if(var2.getAction() == 0) {
			((ImageView)var1).setAlpha(180);
		} else if(var2.getAction() == 1) {
			((ImageView)var1).setAlpha(100);
		}

		return false;
	}
}
