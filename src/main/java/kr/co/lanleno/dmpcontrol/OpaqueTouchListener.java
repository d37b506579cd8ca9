/*
 * Dims a touched ImageView to alpha 180 on press and restores it to 255, fully opaque, on release.
 * Returning false leaves the event to the view's other handlers.
 */
package kr.co.lanleno.dmpcontrol;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class OpaqueTouchListener implements View.OnTouchListener {
    private LGUDMPActivity activity;

    OpaqueTouchListener(LGUDMPActivity activity) {
    }

    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == 0) {
            ((ImageView) view).setAlpha(180);
        } else if (motionEvent.getAction() == 1) {
            ((ImageView) view).setAlpha(255);
        }
        return false;
    }
}
