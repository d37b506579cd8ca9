/*
 * STAND-IN for the PhotoView library's PhotoView (not served on Maven Central under this
 * package): an ImageView, which is all the app uses of it.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * No zoom, unlike the PhotoView library's view.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
