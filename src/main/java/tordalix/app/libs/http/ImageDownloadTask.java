/*
 * AsyncTask that downloads one bitmap over HTTP GET on a background thread. Back on the UI thread
 * it stores the bitmap in ImageLoader's static bitmapCache and urlKeys. When built with an
 * ImageView, it also shows the bitmap there, but only if the view's drawable is still the
 * DownloaderDrawable that points at this task. That check keeps a view reused for another url from
 * being overwritten by an older download. The view is held weakly here and the task weakly by the
 * drawable, so neither keeps the other alive. applyBitmap repeats the same steps as onPostExecute.
 */
package tordalix.app.libs.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class ImageDownloadTask extends AsyncTask {
    public String sourceUrl;
    /**
     * Cache key under which the result is stored.
     */
    private String url;
    /**
     * Null for cache-only tasks, whose result is cached but never shown.
     */
    private WeakReference<ImageView> imageViewRef; 

    public ImageDownloadTask(String url) {
        this.url = url;
        this.imageViewRef = null;
    }

    public ImageDownloadTask(String url, ImageView imageView) {
        this.url = url;
        this.imageViewRef = new WeakReference<ImageView>(imageView);
    }

    /**
     * Returns the decoded bitmap, or null on a non-200 status, a missing entity, undecodable data
     * or any exception, and aborts the request on those failures. On success, finally closes the
     * stream and consumes the entity after decodeStream has already produced the return value.
     * Each call builds a new DefaultHttpClient.
     */
    private static Bitmap downloadBitmap(String url) {

        HttpClient client = new DefaultHttpClient();
        
        final HttpGet getRequest = new HttpGet(url);
        
        try {
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                Log.w("ImageDownloader", "Error " + statusCode +
                        " while retrieving bitmap from " + url);
                getRequest.abort();
                return null;
            }

            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    inputStream = entity.getContent();
                    
                    // Wrapped so that skip keeps going until the requested count or the end of the
                    // stream.
                    FlushedInputStream fis = new FlushedInputStream(inputStream);
                    
                    return BitmapFactory.decodeStream(fis);
                    
                } finally {
                    if (inputStream != null) {
                        inputStream.close();  
                    }
                    entity.consumeContent();
                }
            }
        } catch (Exception e) {
            getRequest.abort();
            
        }
        return null;
    }
    
    /**
     * Uses only the first url, so an empty array throws ArrayIndexOutOfBoundsException.
     */
    private static Bitmap downloadFirstBitmap(String... urls) {
        return downloadBitmap(urls[0]);
    }
    
    /**
     * Null when the view is null, holds another kind of drawable, or the task behind its drawable
     * has been collected.
     */
    private static ImageDownloadTask getDownloaderTask(ImageView imageView) {
       if(imageView != null) {
           Drawable drawable = imageView.getDrawable();
           if(drawable instanceof ImageLoader.DownloaderDrawable) {
               ImageLoader.DownloaderDrawable downloadedDrawable = (ImageLoader.DownloaderDrawable)drawable;
               return downloadedDrawable.getDownloaderTask();
           }
       }
       
       return null;
    }
    
    private void applyBitmap(Bitmap bmp) {
        
        ImageDownloadTask downloaderTask = null;
        if (isCancelled()) {
            bmp = null;
        }

        
        if(this.imageViewRef != null) {
            ImageView imageView = this.imageViewRef.get();
            
            if(imageView != null) { 
                Drawable drawable = imageView.getDrawable();
                    if(drawable instanceof ImageLoader.DownloaderDrawable) {
                        ImageLoader.DownloaderDrawable downloadedDrawable = (ImageLoader.DownloaderDrawable)drawable;
                        downloaderTask = downloadedDrawable.getDownloaderTask();                   
                    }
                }
        
                // If the view was collected, downloaderTask stays null, this check fails and
                // nothing is cached either.
                if(this == downloaderTask) {
                    ImageLoader.bitmapCache.put(this.url, bmp);
                    ImageLoader.urlKeys.add(this.url);
                    ImageLoader.setImage(bmp, imageView);
                }
        } else {
            ImageLoader.bitmapCache.put(this.url, bmp);
            ImageLoader.urlKeys.add(this.url);
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // execute is handed a String[] as its varargs array, so this cast holds, and only element
        // 0 is used.
        return downloadBitmap(((String[])params)[0]);
    }

    @Override
    protected final void onPostExecute(Object result) {
        
        ImageDownloadTask downloaderTask = null;
        Bitmap bmp = (Bitmap)result;
        
        // A cancelled task goes on with null. A cached null later reads as a miss in
        // ImageLoader.getCachedBitmap.
        if (isCancelled()) {
            bmp = null;
        }
        
        // For a bound task whose view is gone, neither branch stores anything, so the downloaded
        // bitmap is dropped.
        if(this.imageViewRef != null) {
            ImageView imageView = this.imageViewRef.get();
            
            if(imageView != null) { 
                Drawable drawable = imageView.getDrawable();
                if(drawable instanceof ImageLoader.DownloaderDrawable) {
                    ImageLoader.DownloaderDrawable downloadedDrawable = (ImageLoader.DownloaderDrawable)drawable;
                    downloaderTask = downloadedDrawable.getDownloaderTask();                   
                    }
            }
            
        
            // Only the task still bound to the view may set its image
            if(this == downloaderTask) {
                ImageLoader.bitmapCache.put(this.url, bmp);
                ImageLoader.urlKeys.add(this.url);
                ImageLoader.setImage(bmp, imageView);
            }
        } else {
            // Each completion appends the url, so a url downloaded twice appears twice in urlKeys.
            ImageLoader.bitmapCache.put(this.url, bmp);
            ImageLoader.urlKeys.add(this.url);
        }
        
    }
    
    /**
     * Input stream whose skip retries until n bytes are skipped or the stream ends.
     */
    static final class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public final long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                // Worked case with n = 10: skip returns 4, the next skip returns 0 and read()
                // yields a byte, counted as 1, then skip(5) returns 5, for a total of 10. Had
                // read() returned -1 instead, the total would have been 4.
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    // skip() made no progress; read one byte to tell stall from end of stream
                    int readByte = read();
                    if (readByte < 0) {
                        break;
                    } else {
                        bytesSkipped = 1;
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            // Less than n only when the end of the stream was reached.
            return totalBytesSkipped;
        }
    }
}
