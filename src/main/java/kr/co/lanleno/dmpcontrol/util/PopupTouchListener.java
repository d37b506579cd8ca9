/*
 * Closes the PopupHelper's popup on a touch outside it and consumes that event. All other touches
 * pass through.
 */
package kr.co.lanleno.dmpcontrol.util;

import android.view.MotionEvent;
import android.view.View;

final class PopupTouchListener implements View.OnTouchListener {
    private PopupHelper owner;

    PopupTouchListener(PopupHelper owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Action 4 is MotionEvent.ACTION_OUTSIDE.
        if (event.getAction() == 4) {
            this.owner.popup.dismiss();
            return true;
        } else {
            return false;
        }
    }
}
