/*
 * Process-wide bitmap cache and loader for ImageViews. bitmapCache maps each url to a bitmap, and
 * urlKeys keeps urls in insertion order so the oldest entry can be picked for eviction. Both are
 * static and are also written by ImageDownloadTask when a download finishes. displayImage shows a
 * cached bitmap at once. Otherwise it cancels any download still bound to the view, binds a new
 * task through a transparent DownloaderDrawable and starts it. setImage, called both directly and
 * by the task, fits the bitmap to the view, scaling down only.
 */
package tordalix.app.libs.http;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public final class ImageLoader {

    /**
     * Not synchronized. It is written from displayImage, from getBitmap's eviction and from
     * ImageDownloadTask's completion.
     */
    public static HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    public static ArrayList<String> urlKeys = new ArrayList<String>();

    /**
     * A count of entries, not of bytes. Eviction starts only once the size exceeds 50, that is, at
     * 51 entries.
     */
    private static int maxCacheSize = 50;
    
    /**
     * A hit returns the stored bitmap. On a miss it evicts one entry if over the limit, then runs
     * a cache-only ImageDownloadTask and blocks the calling thread in get() until it finishes. Any
     * failure, including interruption, yields null.
     */
    private static Bitmap getBitmap(String url) {
        Bitmap bmp = null;
        if (bitmapCache.get(url) == null) {
            try {
                if (bitmapCache.size() > maxCacheSize) {
                    // urlKeys.get(0) is the oldest url. With 51 entries one is removed before the
                    // download, and the finished download brings the count back to 51.
                    removeFromCache(urlKeys.get(0));
                }

                ImageDownloadTask task = new ImageDownloadTask(url);
                bmp = (Bitmap) task.execute(new String[]{url}).get();
            } catch (Exception e) {
                bmp = null;
                e.printStackTrace();
            }

        } else {
            bmp = bitmapCache.get(url);
        }
        return bmp;
    }
    
    
    private static ImageDownloadTask getDownloaderTask(ImageView imageView) {
       if(imageView != null) {
           Drawable drawable = imageView.getDrawable();
           if(drawable instanceof DownloaderDrawable) {
               DownloaderDrawable downloadedDrawable = (DownloaderDrawable)drawable;
               return downloadedDrawable.getDownloaderTask();
           }
       }
       
       return null;
    }
    
    public static void setImage(Bitmap bitmap, ImageView imageView) {
        // A null bitmap is only logged, and the view keeps its current drawable.
        if(bitmap == null) {
            Log.e("trace", "imageDownloader setImage bitmap is Null!!");
        } else {
            int containerWidth = imageView.getWidth();
            int containerHeight = imageView.getHeight();

            // A view not yet laid out reports 0, so it is measured with unspecified specs. If a
            // side is still 0, the bitmap is set unscaled.
            if (containerWidth == 0 || containerHeight == 0) {
                imageView.measure(0, 0);
                containerWidth = imageView.getMeasuredWidth();
                containerHeight = imageView.getMeasuredHeight();
            }
            if (containerWidth == 0 || containerHeight == 0) {
                imageView.setImageBitmap(bitmap);
            } else {

                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();

                // Worked case: a 400x200 bitmap in a 100x100 view gives ratios 4 and 2, so both
                // sides are divided by 4, giving 100x50. A 50x50 bitmap in the same view is set as
                // it is.
                float widthRatio = (float) bitmapWidth / (float) containerWidth;
                float heightRatio = (float) bitmapHeight / (float) containerHeight;

                int resizedWidth;
                int resizedHeight;

                // Scale by the larger ratio so the whole bitmap fits the view
                if (widthRatio > heightRatio) {

                    resizedWidth = (int) ((float) bitmapWidth / widthRatio);
                    resizedHeight = (int) ((float) bitmapHeight / widthRatio);
                } else {
                    resizedWidth = (int) ((float) bitmapWidth / heightRatio);
                    resizedHeight = (int) ((float) bitmapHeight / heightRatio);
                }

                // Scaling only shrinks. A bitmap that already fits keeps its own size. A side
                // that shrinks below one pixel keeps one.
                if (bitmapWidth > containerWidth || bitmapHeight > containerHeight) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, resizedWidth), Math.max(1, resizedHeight), true);
                }
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    public static void displayImage(String url, ImageView imageView) {
        
        // A null here means either no entry or a stored null; both lead to a new download.
        Bitmap bitmap = getCachedBitmap(url);

        if (bitmap != null) {
            setImage(bitmap, imageView);
        } else {
            // cancelPotentialDownload always returns true, so a download always starts here, even
            // when the cancelled task was fetching the same url.
            boolean potentialDownload = cancelPotentialDownload(url, imageView);
            
            if(potentialDownload) {

                if(bitmapCache.size()>maxCacheSize) {
                    removeFromCache(urlKeys.get(0));
                }

                ImageDownloadTask task = new ImageDownloadTask(url, imageView);

                DownloaderDrawable downloadedDrawable = new DownloaderDrawable(task);

                // Binding the drawable before execute lets the task find itself on the view when
                // its result arrives.
                imageView.setImageDrawable(downloadedDrawable);

                task.execute(new String[]{url});
            }            
        }
    }
    
    private static Bitmap getCachedBitmap(String url) {
        Bitmap bitmap = bitmapCache.get(url);

        return bitmap;
    }
    
    /**
     * Cancels whatever task is bound to the view, without comparing urls.
     */
    private static boolean cancelPotentialDownload(String url, ImageView imageView) {
        ImageDownloadTask downloadTask = getDownloaderTask(imageView);
        
        if(downloadTask != null) {
            downloadTask.cancel(true);
        }
        return true;
    }
    
    /**
     * ArrayList.remove drops only the first matching url from urlKeys.
     */
    private static void removeFromCache(String key) {
        bitmapCache.remove(key);
        urlKeys.remove(key);        

    }

    
    /**
     * Transparent placeholder that marks a view as waiting on a task. If the weakly held task is
     * collected, getDownloaderTask returns null and that task's result is never shown.
     */
    static final class DownloaderDrawable extends ColorDrawable {
        private final WeakReference<ImageDownloadTask> downloaderTaskReference;

        public DownloaderDrawable(ImageDownloadTask downloadTask) {
            super(Color.TRANSPARENT);
            downloaderTaskReference = new WeakReference<ImageDownloadTask>(downloadTask);
        }
        
        public final ImageDownloadTask getDownloaderTask() {
            return downloaderTaskReference.get();
        }
    }
}
