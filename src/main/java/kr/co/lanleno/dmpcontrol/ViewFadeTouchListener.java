/*
 * Dims a touched ImageView to alpha 180 on ACTION_DOWN and sets it to 100 on ACTION_UP. Returning
 * false leaves the event unconsumed, so other handlers still get it.
 */
package kr.co.lanleno.dmpcontrol;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class ViewFadeTouchListener implements View.OnTouchListener {
	private AdView2 host;

	ViewFadeTouchListener(AdView2 adView) {}

	public final boolean onTouch(View view, MotionEvent motionEvent) {
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			((ImageView) view).setAlpha(180);
		} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			((ImageView) view).setAlpha(100);
		}
		return false;
	}
}
