/*
 * Static helpers for the ad views, grouped around two paths. loadUrl shows a page or bare image in
 * a WebView. loadImage fetches an image over HTTP into the ImageCache directory, then decodes it
 * from that file into an ImageView and reports its pixel size through an ImageSize. The other
 * helpers convert units and build slide animations. They also open the LGUDMPActivity screen with
 * extras that name the landing type and content.
 */
package kr.co.lanleno.dmpcontrol.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.InputStream;

import kr.co.lanleno.dmpcontrol.PhoneInfo;
import kr.co.lanleno.dmpcontrol.main.adContent;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class AdUtils {
    private static int REQUEST_CODE_A = 100;
    private static int REQUEST_CODE_B = 101;
    private static int REQUEST_CODE_C = 102;
    private static long ANIM_DURATION = 500L;
    private static long ANIM_DURATION_LONG = 700L;
    private static int MAX_ALPHA = 255;
    private static int sizeA = 180;
    private static int sizeB = 100;
    private static int sizeC = 180;
    private static final String TAG = "Utils";
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int SO_TIMEOUT = 10000;
    private static float baseWidth = 320.0F;
    private static float defaultDimen = 36.0F;
    public static String CLOSE_BUTTON_PATH = "res/drawable-hdpi/lpudmp_res_btn_close.png";
    private static String sdkVersion = "2.2.0";
    private static int BUFFER_SIZE = 4096;

    /**
     * Scales by the display density and truncates toward zero. For example, 36 dp at density 2.0
     * gives 72 px, and at density 1.5 gives 54 px.
     */
    public static int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    public static Animation createSlideUpAnimation() {
        // The Y start of 1.0 relative to self places the view one full own height below its slot,
        // and it slides up to 0. setFillAfter keeps it in the end position once the 500 ms run
        // ends.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(500L);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Returns null when the stream is null. The stream is read but not closed here, so closing it
     * stays with the caller. A stream that fails to decode still yields an ImageView, holding a
     * null bitmap.
     */
    public static ImageView createImageView(View view, InputStream imageStream) {
        ImageView imageView = null;
        if (imageStream != null) {
            Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
            imageView = new ImageView(view.getContext());
            imageView.setImageBitmap(bitmap);
            imageView.setPadding(10, 10, 10, 10);
        }
        return imageView;
    }

    /**
     * Integer division truncates, so 1999 gives "1" and 999 gives "0".
     */
    public static String toSeconds(int milliseconds) {
        int second = milliseconds / 1000;
        return "" + second;
    }

    /**
     * Targets the activity by class name inside the caller's own package. The outcome comes back
     * to the activity's onActivityResult under requestCode.
     */
    public static void startLgudmpActivity(Activity activity, int requestCode, int landingType, String slot_id,
                                           boolean housead, String url) {
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), "kr.co.lanleno.dmpcontrol.LGUDMPActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("landing_type", landingType);
        intent.putExtra("slotid", slot_id);
        intent.putExtra("housead", housead);
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchAdActivity(Context context, adContent item, int landingType) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), "kr.co.lanleno.dmpcontrol.LGUDMPActivity");
        // setFlags replaces all flags before addFlags adds NO_ANIMATION. NEW_TASK lets a plain,
        // non-Activity Context start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("item", item);
        intent.putExtra("landing_type", landingType);
        context.startActivity(intent);
    }

    public static boolean loadUrl(WebView webView, String url) {
        // The suffix test is case sensitive and covers only four spellings. "a.PNG" is wrapped as
        // an image, while "a.Png" or "a.jpeg" is loaded as a page.
        if (!url.endsWith(".jpg") && !url.endsWith(".JPG") && !url.endsWith(".png")
                && !url.endsWith(".PNG")) {
            webView.loadUrl(url);
        } else {
            // Wraps the image in a full-size table cell so it is centred vertically and stretched
            // to the view's width. The URL is HTML-escaped before it goes into the src attribute.
            String contentsiFrame = "<html>" + "<head>"
                    + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>"
                    + "<style type=\"text/css\">body{margin:0;padding:0;}</style>" + "</head>"
                    + "<body align=\"center\">"
                    + "<table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">"
                    + "<tr>" + "<td valign=\"middle\" align=\"center\">" + "<img src=\"" + TextUtils.htmlEncode(url)
                    + "\" width=\"100%\"/>" + "</td>" + "</tr>" + "</body></html>";
            // Passing the image URL as base URL lets the page resolve it against the image's own
            // origin. The method returns true on both branches.
            webView.loadDataWithBaseURL(url, contentsiFrame, "text/html", "utf-8", null);
            PhoneInfo.logDebug(TAG, "loadDataWithBaseURL");
        }
        return true;

    }

    /**
     * Returns true only when a bitmap reaches the view. A cache hit skips the network entirely.
     * Otherwise the image is fetched with 10 s connect and read timeouts and written to the cache
     * path, and both cases then decode from that file.
     */
    public static boolean loadImage(ImageView imageView, ImageSize imageSize, String url) {
        boolean flag = false;
        ImageCache instance = ImageCache.getInstance(imageView.getContext().getApplicationContext());
        String imagePath = instance.getCachePath(url);

        if (instance.isCached(url)) {
            PhoneInfo.logDebug(TAG, "image path (isExist) : " + imagePath);

        } else {
            // http 연결을 만듭니다.
            HttpGet req = null;
            try {
                // The HttpGet constructor rejects a malformed URL, and that case returns false
                // before any connection is made.
                req = new HttpGet(url);
            } catch (Exception e) {
                PhoneInfo.logException(TAG, "image download Error: " + url, e);
                return flag;
            }
            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000);

            HttpClient client = new DefaultHttpClient(httpParameters);
            try {
                HttpResponse response = client.execute(req);

                int status = response.getStatusLine().getStatusCode();
                // Any status other than 200 returns false without touching the cache file.
                if (status != HttpStatus.SC_OK) {
                    PhoneInfo
                            .logDebug(TAG, String.format("download error [%d]: %s", status, url));
                    return flag;
                }

                HttpEntity entity = response.getEntity();
                // A response with no entity writes no file, so the decode below reads nothing and
                // the method returns false.
                if (entity != null) {
                    // Both streams are closed on every path, a failed read or write included.
                    try (InputStream in = entity.getContent();
                         FileOutputStream fos = new FileOutputStream(imagePath)) {
                        byte[] buff = new byte[BUFFER_SIZE];
                        int readLen = -1;
                        while ((readLen = in.read(buff)) != -1) {
                            fos.write(buff, 0, readLen);
                        }
                        fos.flush();
                    }
                    entity.consumeContent();
                }
            } catch (Exception e) {
                PhoneInfo.logException(TAG, "image download Error", e);
                return flag;
            }
        }

        // read the image dimensions only
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only the header is read to fill outWidth and outHeight,
        // with no pixel memory allocated. The sizes are copied out before the full decode, whether
        // or not that decode succeeds.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        imageSize.width = options.outWidth;
        imageSize.height = options.outHeight;

        Bitmap bitmapImage = null;
        try {
            bitmapImage = BitmapFactory.decodeFile(imagePath);
        } catch (Exception e) {
            PhoneInfo.logDebug(TAG, e.toString());
        }

        // decodeFile returns null for a missing or undecodable file, which leaves the view
        // unchanged and the result false.
        if (bitmapImage != null) {
            imageView.setImageBitmap(bitmapImage);
            flag = true;
        }

        return flag;

    }

    private static float getBaseWidth() {
        return baseWidth;
    }

    private static float getDefaultDimen() {
        return defaultDimen;
    }

    private static Animation createSlideDownAnimation() {
        // Mirror of createSlideUpAnimation: the view starts one own height above its slot and
        // drops into place over 500 ms.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
                Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F,
                Animation.RELATIVE_TO_SELF, 0.0F);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(500L);
        animation.setFillAfter(true);
        return animation;
    }
}
