/*
 * Shows a full-screen PopupWindow over the anchor view's window. setContentView must supply the
 * content before show, because configurePopup throws otherwise. Each show re-applies the size,
 * touch and focus settings and the background, transparent black unless one was set. A
 * PopupTouchListener shares the popup field and dismisses it on touches outside it.
 */
package kr.co.lanleno.dmpcontrol.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public final class PopupHelper {
    protected final PopupWindow popup;
    private View anchor;
    private View contentView;
    private Drawable background = null;
    private WindowManager windowManager;

    public PopupHelper(View anchor) {
        this.anchor = anchor;
        this.popup = new PopupWindow(anchor.getContext());
        this.popup.setTouchInterceptor(new PopupTouchListener(this));
        anchor.getContext().getSystemService(Context.WINDOW_SERVICE);

    }

    private void setContentResource(int resourceId) {
        LayoutInflater inflator = (LayoutInflater)this.anchor.getContext().getSystemService("layout_inflater");
        this.setContentView(inflator.inflate(resourceId, null));

    }

    private void showDropDownAt(int xOffset, int yOffset) {
        this.configurePopup();
        this.popup.showAsDropDown(this.anchor, 0, 0);

    }

    private void setBackground(Drawable background) {
        this.background = background;
    }

    private void setDismissListener(PopupWindow.OnDismissListener listener) {
        this.popup.setOnDismissListener(listener);
    }

    private static void prepare() {
    }

    private static void release() {
    }

    /**
     * Runs before every show, so settings made directly on popup between shows are overwritten
     * here.
     */
    private void configurePopup() {
        if(this.contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        } else {
            if(this.background == null) {
                // Alpha 0 of 255 gives a fully transparent background when none was supplied.
                ColorDrawable drawable = new ColorDrawable(Color.BLACK);
                drawable.setAlpha(0);
                this.popup.setBackgroundDrawable(drawable);
            } else {
                this.popup.setBackgroundDrawable(this.background);
            }

            // -1 is MATCH_PARENT, so the popup covers the whole window.
            this.popup.setWidth(-1);
            this.popup.setHeight(-1);
            this.popup.setTouchable(true);
            this.popup.setFocusable(true);
            this.popup.setOutsideTouchable(true);
            this.popup.setContentView(this.contentView);
        }
    }

    private void showDropDown() {
        this.configurePopup();
        this.popup.showAsDropDown(this.anchor, 0, 0);
    }

    private void showAtLocation() {
        this.configurePopup();
        this.popup.showAtLocation(this.anchor, Gravity.NO_GRAVITY, 0, 0);

    }

    public final void show() {
        this.configurePopup();
        // Gravity.NO_GRAVITY with offsets 0,0 places the popup at the top-left of the anchor's
        // window.
        this.popup.showAtLocation(this.anchor, Gravity.NO_GRAVITY, 0, 0);
    }

    public final void setContentView(View contentView) {
        this.contentView = contentView;
        this.popup.setContentView(contentView);
    }

    public final void dismiss() {
        this.popup.dismiss();
    }
}
