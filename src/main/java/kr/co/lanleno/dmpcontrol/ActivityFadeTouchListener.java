/*
 * Dims a touched ImageView to alpha 180 on press (action 0, ACTION_DOWN) and to 100 on release
 * (action 1, ACTION_UP). Returning false leaves the event unconsumed, so other handlers still get
 * it.
 */
package kr.co.lanleno.dmpcontrol;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class ActivityFadeTouchListener implements View.OnTouchListener {
    private LGUDMPActivity activity;

    ActivityFadeTouchListener(LGUDMPActivity activity) {
    }

    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == 0) {
            ((ImageView) view).setAlpha(180);
        } else if (motionEvent.getAction() == 1) {
            ((ImageView) view).setAlpha(100);
        }
        return false;
    }
}
