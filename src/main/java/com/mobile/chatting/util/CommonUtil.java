/*
 * Helpers shared across the app. They resolve a picked image to a file path, check messages and
 * image hashes against the filter data held in AppData, hash files, speak text, end the process,
 * and map nation codes to flags and country names. The nation lookups use three parallel resource
 * arrays, nation_codes, nation_flags and nation_isos, where one index describes one nation, so the
 * arrays must stay in the same order.
 */
package com.mobile.chatting.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;

import com.mobile.chatting.R;
import com.mobile.chatting.data.AppData;
import com.mobile.chatting.model.FilterData;
import com.mobile.chatting.model.FilterText;
import com.mobile.chatting.model.Hash;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

import tordalix.app.libs.activity.BaseActivity2;

public class CommonUtil {

    /** The file path behind a file:// or MediaStore content:// uri, or null. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file uri already carries the path. Any other uri goes to the content resolver, which
        // answers only if it serves the DATA column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first row is read; no row leaves path null.
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    /** 0 for a clean message, 1 when it holds a word of the filter list. */
    public static int applyFilter(String msg) {
        FilterData filterData = AppData.getInstance().getFilterData();
        // When there is no message or no filter data has been loaded, every message counts as
        // clean.
        if (msg == null || filterData == null || filterData.getFilter_list() == null) {
            return 0;
        }
        for (FilterText filter : filterData.getFilter_list()) {
            // Empty words are skipped because String.contains("") is true for every message. The
            // match is a case-sensitive substring, so "bad" also flags "badge".
            if (filter.getMsg() != null && !filter.getMsg().isEmpty() && msg.contains(filter.getMsg())) {
                return 1;
            }
        }
        return 0;
    }

    /** The image file's hash: the MD5 of its bytes in hex, or null when it can't be read. */
    public static String getMetaData(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                md5.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                // Each byte becomes two lowercase hex digits, so the 16-byte digest yields 32
                // characters; byte 0x0a gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** True when the hash is in the filter's image_hash_list. */
    public static boolean applyHashFilter(String hash) {
        FilterData filterData = AppData.getInstance().getFilterData();
        if (hash == null || filterData == null || filterData.getImage_hash_list() == null) {
            return false;
        }
        for (Hash item : filterData.getImage_hash_list()) {
            // Case is ignored, so an upper-case hash in the list matches the lower-case hex from
            // getMetaData. A null list entry never matches.
            if (hash.equalsIgnoreCase(item.getHash())) {
                return true;
            }
        }
        return false;
    }

    public static void ttsReading(Locale locale, TextToSpeech tts, String text) {
        tts.setLanguage(locale);
        // QUEUE_FLUSH drops whatever is still queued or being spoken; the text also serves as the
        // utterance id.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
    }

    /** Closes every screen and ends the process. */
    public static void killApplication() {
        // Activities are cleared first, then the process kills itself by its own pid, so nothing
        // after this call runs.
        BaseActivity2.clearAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** The flag of a nation code (res/values/nations.xml), or the plain flag for others. */
    public static int getNationFlag(Context context, int nationCode) {
        int index = nationIndex(context, nationCode);
        if (index < 0) {
            return R.drawable.flag_other;
        }
        TypedArray flags = context.getResources().obtainTypedArray(R.array.nation_flags);
        // The index found in nation_codes picks the same position in nation_flags; the TypedArray
        // is recycled only after the id is read.
        int flag = flags.getResourceId(index, R.drawable.flag_other);
        flags.recycle();
        return flag;
    }

    /** The country name of a nation code in the phone's language, or "" for an unknown code. */
    public static String getNationName(Context context, int nationCode) {
        int index = nationIndex(context, nationCode);
        if (index < 0) {
            return "";
        }
        String iso = context.getResources().getStringArray(R.array.nation_isos)[index];
        // The name comes in the default locale's language; under an English locale, iso "KR" gives
        // "South Korea".
        return new Locale("", iso).getDisplayCountry();
    }

    private static int nationIndex(Context context, int nationCode) {
        // Linear search: the first equal code wins, and -1 means the code is unknown.
        int[] codes = context.getResources().getIntArray(R.array.nation_codes);
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == nationCode) {
                return i;
            }
        }
        return -1;
    }
}
