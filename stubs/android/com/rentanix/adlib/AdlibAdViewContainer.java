/*
 * STAND-IN for the ad mediation library's AdlibAdViewContainer: the layout slot that
 * AdlibManager puts a platform's ad view in.
 */
package com.rentanix.adlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class AdlibAdViewContainer extends FrameLayout {

    public AdlibAdViewContainer(Context context) {
        super(context);
    }

    public AdlibAdViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Removes the ad and hides the slot. */
    public void destroy() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SubAdlibAdViewCore) {
                ((SubAdlibAdViewCore) getChildAt(i)).onDestroy();
            }
        }
        removeAllViews();
        setVisibility(View.GONE);
    }
}
