/*
 * Keeps downloaded ad images in the app cache directory, under file names built from "lgudmp_"
 * plus the URL-encoded source URL. One process-wide instance holds its Context weakly. Path lookup
 * therefore needs that context still alive, and callers check existence through isCached before
 * deciding to download.
 */
package kr.co.lanleno.dmpcontrol.util;

import android.content.Context;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import kr.co.lanleno.dmpcontrol.PhoneInfo;

public final class ImageCache {
    private static final String TAG = "CacheManager";
    private static ImageCache instance = null;
    private WeakReference<Context> contextRef;

    private ImageCache(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    public static ImageCache getInstance(Context context) {
        // Only the first caller's context is stored; later calls return the same instance and
        // ignore their argument. The check-then-create is not synchronized.
        if(instance == null) {
            instance = new ImageCache(context);
        }

        return instance;
    }

    /**
     * Recurses into subdirectories and deletes only files whose names start with "lgudmp_". Any
     * exception in the loop is logged and ends the pass for that directory.
     */
    private static void clearDirectory(Context context, File dir) {
        PhoneInfo.logDebug(TAG, "*** clear ad image cache.");
        File directory = dir;
        if(dir == null && context != null) {
            directory = context.getCacheDir();
        }

        if(directory != null) {
            File[] files = directory.listFiles();

            try {
                for(int i = 0; i < files.length; ++i) {
                    File f = files[i];
                    if(f.isDirectory()) {
                        clearDirectory(context, f);
                    } else if(f.getName().startsWith("lgudmp_")) {
                        f.delete();
                    }
                }
            } catch (Exception e) {
                PhoneInfo.logError(TAG, e.toString());
            }

        }
    }

    public final String getCachePath(String uri) {
        String path = null;
        if(uri == null) {
            path = "";
        } else {
            String fileName = URLEncoder.encode(uri);
            Context context = (Context)this.contextRef.get();
            if(context != null) {
                path = context.getCacheDir() + "/lgudmp_" + fileName;
            }
        }

        return path;
    }

    public final boolean isCached(String uri) {
        String path = this.getCachePath(uri);
        // A null path, from a collected context, counts as not cached.
        return path != null && (new File(path)).exists();
    }
}
