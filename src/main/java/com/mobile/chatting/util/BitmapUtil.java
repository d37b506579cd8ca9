/*
 * Prepares images for sending. compressImage decodes a file at reduced size and turns it,
 * saveImage writes a bitmap into the cache as a JPEG and hands back its path, and getMosaicsBitmap
 * pixelates a bitmap. A null from compressImage passes through saveImage as null, so the two can
 * be chained.
 */
package com.mobile.chatting.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.mobile.chatting.GlobalApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    private static final int MAX_SIDE = 1280;

    /**
     * Decodes the image at path shrunk so that its longer side is at most 1280 px, then rotates it
     * by degree and mirrors it when asked. Null when the file is not an image.
     */
    public static Bitmap compressImage(String path, int degree, boolean mirror) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the size into options and allocates no pixels. For a file
        // that is not an image the sizes stay negative, so sample stays 1 and the second decode
        // returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: 4000 x 3000 gives 4000 at sample 1 and 2000 at sample 2, both over 1280, then
        // 1000 at sample 4, so the image decodes at 1000 x 750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // With no turn and no mirror the decoded bitmap is returned as is, which skips a copy.
        if (bitmap == null || (degree == 0 && !mirror)) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        if (mirror) {
            // Applied after the rotation, so the turned image is flipped left to right.
            matrix.postScale(-1, 1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Stores the bitmap as a JPEG in the app's cache and returns its path, or null. */
    public static String saveImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(GlobalApplication.getApplication().getCacheDir(), "send_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The bitmap as a mosaic: shrunk by ratio, then drawn back at full size without smoothing. */
    public static Bitmap getMosaicsBitmap(Bitmap bitmap, double ratio) {
        // Example: 400 x 300 at ratio 0.1 shrinks to 40 x 30, and scaling back up without
        // filtering makes each small pixel a 10 x 10 block. Math.max keeps a tiny ratio from
        // asking for a zero-sized bitmap.
        int width = Math.max(1, (int) (bitmap.getWidth() * ratio));
        int height = Math.max(1, (int) (bitmap.getHeight() * ratio));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, false);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), false);
    }
}
