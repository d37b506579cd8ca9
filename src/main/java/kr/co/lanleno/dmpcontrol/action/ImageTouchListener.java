/*
 * Gives the close button press feedback by raising its alpha while it is held and lowering it
 * again on release.
 */
package kr.co.lanleno.dmpcontrol.action;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class ImageTouchListener implements View.OnTouchListener {

	private ExpandLayoutListener parent;

	ImageTouchListener(ExpandLayoutListener expandLayoutListener) {

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			((ImageView)view).setAlpha(180);
		}

		else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			((ImageView)view).setAlpha(100);
		}

		// False keeps the event going, so the button's click listener still fires.
		return false;
	}

}
