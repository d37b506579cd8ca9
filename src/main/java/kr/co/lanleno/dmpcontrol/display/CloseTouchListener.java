/*
 * Raises the close button's alpha from its resting 100 to 180 while pressed, then restores 100 on
 * release.
 */
package kr.co.lanleno.dmpcontrol.display;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class CloseTouchListener implements View.OnTouchListener {
	private VideoDisplay display = null;
	
	CloseTouchListener(VideoDisplay display) {
	}
	
	public final boolean onTouch(View view, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			((ImageView)view).setAlpha(180);
		} else if(event.getAction() == MotionEvent.ACTION_UP) {
			((ImageView)view).setAlpha(100);
		}

		// Returning false lets the touch go on to VideoDisplay.onClick.
		return false;
	}
}
