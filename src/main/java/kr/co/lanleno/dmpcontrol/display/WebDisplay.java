/*
 * Shows an ad in a WebView. init prefers the thumbnail over the banner address and sizes the view
 * as full screen or a 50 dp strip. It loads the address directly, or as an image wrapped in an
 * HTML page, and attaches AdWebViewClient with the load callback. With neither address, it records
 * error code 2 and returns false, so the DisplayView constructor throws. getDelay supplies the
 * on-screen time and a 1 s readiness check, and isTimed reports finished, which only
 * WebDisplayToggle.markFinished sets.
 */
package kr.co.lanleno.dmpcontrol.display;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import kr.co.lanleno.dmpcontrol.AdErrorStatus;
import kr.co.lanleno.dmpcontrol.AdLayout;
import kr.co.lanleno.dmpcontrol.AdView2;
import kr.co.lanleno.dmpcontrol.PhoneInfo;
import kr.co.lanleno.dmpcontrol.util.AdUtils;
import kr.co.lanleno.dmpcontrol.util.LoadCallback;
import kr.co.lanleno.dmpcontrol.main.AdLoader;

public final class WebDisplay extends DisplayView {
   private static final String TAG = "dispWebView";
   /**
    * Has no field initializer, so the value init sets survives past the end of the super
    * constructor.
    */
   private boolean finished;
   private int delaySeconds;

   public WebDisplay(AdLayout container, AdLoader adData, LoadCallback loadCb) throws Exception {
      super(container, adData, loadCb);
   }

   // Full screen for type "F", otherwise a 50dp high banner; also records the banner size
   private RelativeLayout.LayoutParams createLayoutParams(Context context, String dpType) {
      RelativeLayout.LayoutParams params;
      // dpType must be non-null here.
      if(dpType.equalsIgnoreCase("F")) {
         params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      } else {
         // Width is the display width in pixels; height is 50 dp in pixels, e.g. 150 px at density
         // 3. The "F" case leaves both unchanged.
         super.width = ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getWidth();
         super.height = AdUtils.dpToPx(context, 50.0F);
         params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, super.height);
      }

      return params;
   }

   public final void lateInit() {
   }

   public final void removeBefore(AdView2 adView) {
   }

   protected final boolean init(AdLayout container, AdLoader adData, LoadCallback loadCb) {
      
      boolean loaded = false;
      String banner = adData.getContent().get("banner");
      String dpType = adData.getContent().get("dpType");
      this.delaySeconds = 0;
      this.finished = false;
      String thumbnail = adData.getContent().get("thumbnail");
      if(!TextUtils.isEmpty(thumbnail)) {
         // A thumbnail replaces the banner and forces full-screen params below.
         banner = thumbnail;
      }

      if(!TextUtils.isEmpty(banner)) {
         WebView webView = new WebView(container.getContext());
         webView.setFocusable(false);
         webView.setClickable(false);
         webView.setLongClickable(false);
         webView.setVerticalScrollBarEnabled(false);
         webView.setHorizontalScrollBarEnabled(false);
         webView.getSettings().setLoadsImagesAutomatically(true);
         webView.getSettings().setBlockNetworkImage(false);
         webView.getSettings().setJavaScriptEnabled(true);
         webView.getSettings().setDomStorageEnabled(true);
         webView.getSettings().setDefaultTextEncodingName("euc-kr");
         createLayoutParams(container.getContext(), dpType);
         RelativeLayout.LayoutParams params;
         if(!TextUtils.isEmpty(thumbnail)) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
         } else {
            params = createLayoutParams(container.getContext(), dpType);
            if(dpType.equalsIgnoreCase("F")) {
               // Only a full-screen banner without a thumbnail gets an on-screen time. In every
               // other case delaySeconds stays 0, so getDelay(0) returns 0.
               this.delaySeconds = adData.getContent().getInt("dpTime");
               webView.setBackgroundColor(Color.TRANSPARENT);
            }
         }

         params.addRule(RelativeLayout.CENTER_IN_PARENT);
         container.addView(webView, params);
         webView.setVisibility(View.INVISIBLE);
         // Only these four exact suffixes count as images; an address ending in .jpeg or .Jpg, for
         // example, is loaded as a page.
         if(!banner.endsWith(".jpg") && !banner.endsWith(".JPG") && !banner.endsWith(".png") && !banner.endsWith(".PNG")) {
            webView.loadUrl(banner);
         } else {
            // The image address is the base URL and is HTML-escaped inside src, so quotes in it
            // cannot end the attribute.
            webView.loadDataWithBaseURL(banner, "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/><meta name=\"viewport\" content=\"user-scalable=no\", width=\"device-width\" /><style type=\"text/css\">body{margin:0;padding:0;}</style></head><body align=\"center\"><table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr><td valign=\"middle\" align=\"center\"><img src=\"" + TextUtils.htmlEncode(banner) + "\" width=\"100%\"/></td></tr></body></html>", "text/html", "euc-kr", null);
         }

         webView.setWebViewClient(new AdWebViewClient(container, loadCb));
         loaded = true;
      } else {
         PhoneInfo.logError("dispWebView", "WebViewLoad Error");
         container.getAdElement();
         // Records error code 2; the false result makes the constructor throw.
         AdErrorStatus.getInstance(null).setErrorCode(2);
      }

      return loaded;
   }

   public final boolean isTimed() {
      // Stays false unless WebDisplayToggle.markFinished runs.
      return this.finished;
   }

   /**
    * what 0 returns the on-screen time in ms, so dpTime 10 gives 10000. For MSG_CHECK it returns
    * 1000 while ready. Otherwise it sends 102 to the handler and returns 0.
    */
   public final int getDelay(int what) {
      super.getDelay(what);
      int delay;
      if(what == 0) {
         delay = this.delaySeconds * 1000;
      } else {
         // Any what other than 0 and MSG_CHECK returns 0 without sending a message.
         if(what == MSG_CHECK) {
            Handler handler = super.handlerRef.get();
            // Without a handler, nothing is sent and 0 is returned.
            if(handler != null) {
               if(this.isReady()) {
                  delay = 1000;
                  return delay;
               }

               handler.sendEmptyMessage(102);
            }
         }

         delay = 0;
      }

      return delay;
   }

   /**
    * Inner helper bound to the enclosing WebDisplay; markFinished sets finished, after which
    * isTimed returns true.
    */
   final class WebDisplayToggle {
	   
	   private WebDisplay outer = null;
	   
	   WebDisplayToggle() {
		   outer = WebDisplay.this;
	   }
	   
      private void markFinished() {
         outer.finished = true;
      }
   }
}
