/*
 * Tracks the views whose backgrounds it sets from resource bitmaps, so those backgrounds can be
 * released together. setRecycledBackground passes an already tracked view to
 * AuthMember.releaseBackground before decoding and setting a new BitmapDrawable, and starts
 * tracking new views. recycleAll passes every tracked view to the same call. The list holds strong
 * references and is never cleared, so the views stay referenced as long as the recycler does.
 */
package tordalix.app.libs.http;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;

import tordalix.app.libs.license.AuthMember;

public final class ViewRecycler {
    private ArrayList<View> views;

    public ViewRecycler() {
        views = new ArrayList<View>();
    }

    /**
     * Assumes any background is a BitmapDrawable; any other type throws ClassCastException. The
     * callback is cleared before the bitmap is recycled, and the background is then removed so the
     * recycled bitmap is not drawn.
     */
    public static void recycleView(View view) {
        Drawable oldDrawable = view.getBackground();
        if(oldDrawable != null) {
            oldDrawable.setCallback(null);
            Bitmap oldBitmap = ((BitmapDrawable)oldDrawable).getBitmap();
            oldBitmap.recycle();
            view.setBackgroundDrawable(null);
        }

    }

    public final void recycleAll() {
        for(View view : views) {
            AuthMember.releaseBackground(view);
        }
    }

    public final void setRecycledBackground(View sourceView, Resources res, int resourceId) {
        // A view passed again is released and given a new background rather than added twice.
        if(views.contains(sourceView)) {
            AuthMember.releaseBackground(sourceView);
        } else {
            views.add(sourceView);
        }

        Bitmap bmp = BitmapFactory.decodeResource(res,resourceId);
        BitmapDrawable bmpdrawable = new BitmapDrawable(res, bmp);
        sourceView.setBackgroundDrawable(bmpdrawable);
    }
}
