package kr.co.lanleno.dmpcontrol.display;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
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

/**
 * Shows an HTML page or a single image in a WebView. For the full-screen type it also supplies the
 * on-screen time.
 */
public final class WebDisplay extends DisplayView {
   private static final String TAG = "dispWebView";
   private boolean finished;
   private int delaySeconds;

   public WebDisplay(AdLayout container, AdLoader adData, LoadCallback loadCb) throws Exception {
      super(container, adData, loadCb);
   }

   // Full screen for type "F", otherwise a 50dp high banner; also records the banner size
   private RelativeLayout.LayoutParams createLayoutParams(Context context, String var1) {
      RelativeLayout.LayoutParams var3;
      // var1 must be non-null here.
      if(var1.equalsIgnoreCase("F")) {
         var3 = new RelativeLayout.LayoutParams(-1, -1);
      } else {
         // width becomes the screen width in pixels and height is 50 dp converted to pixels.
         super.width = ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getWidth();
         super.height = AdUtils.dpToPx(context, 50.0F);
         var3 = new RelativeLayout.LayoutParams(-2, super.height);
      }

      return var3;
   }

   public final void lateInit() {
   }

   public final void removeBefore(AdView2 var1) {
   }

   /**
    * Runs inside the DisplayView constructor. finished and delaySeconds have no declaration
    * initializers, so the values set here survive.
    */
   protected final boolean init(AdLayout container, AdLoader adData, LoadCallback loadCb) {
      
      boolean var4 = false;
      String var5 = adData.getContent().get("banner");
      String var6 = adData.getContent().get("dpType");
      this.delaySeconds = 0;
      this.finished = false;
      // A non-empty thumbnail replaces banner and always fills the container, skipping dpType
      // sizing and dpTime.
      String var7 = adData.getContent().get("thumbnail");
      if(!TextUtils.isEmpty(var7)) {
         var5 = var7;
      }

      if(!TextUtils.isEmpty(var5)) {
         WebView var8 = new WebView(container.getContext());
         var8.setFocusable(false);
         var8.setClickable(false);
         var8.setLongClickable(false);
         var8.setVerticalScrollBarEnabled(false);
         var8.setHorizontalScrollBarEnabled(false);
         var8.getSettings().setLoadsImagesAutomatically(true);
         var8.getSettings().setBlockNetworkImage(false);
         var8.getSettings().setJavaScriptEnabled(true);
         var8.getSettings().setDomStorageEnabled(true);
         var8.getSettings().setDefaultTextEncodingName("euc-kr");
         // Called for its side effect of setting width and height, even when the thumbnail layout
         // is used.
         createLayoutParams(container.getContext(), var6);
         RelativeLayout.LayoutParams var10;
         if(!TextUtils.isEmpty(var7)) {
            var10 = new RelativeLayout.LayoutParams(-1, -1);
         } else {
            var10 = createLayoutParams(container.getContext(), var6);
            // Only full-screen ads without a thumbnail get dpTime and a transparent background.
            if(var6.equalsIgnoreCase("F")) {
               this.delaySeconds = adData.getContent().getInt("dpTime");
               var8.setBackgroundColor(0);
            }
         }

         var10.addRule(13);
         container.addView(var8, var10);
         var8.setVisibility(4);
         // Only these four endings are wrapped in an HTML page that scales the image to full
         // width. Anything else, for example "a.Jpg", is loaded directly as a URL.
         if(!var5.endsWith(".jpg") && !var5.endsWith(".JPG") && !var5.endsWith(".png") && !var5.endsWith(".PNG")) {
            var8.loadUrl(var5);
         } else {
            // The image URL is HTML-escaped before going into src and also serves as the base URL.
            var8.loadDataWithBaseURL(var5, "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/><meta name=\"viewport\" content=\"user-scalable=no\", width=\"device-width\" /><style type=\"text/css\">body{margin:0;padding:0;}</style></head><body align=\"center\"><table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\"><tr><td valign=\"middle\" align=\"center\"><img src=\"" + TextUtils.htmlEncode(var5) + "\" width=\"100%\"/></td></tr></body></html>", "text/html", "euc-kr", (String)null);
         }

         var8.setWebViewClient(new AdWebViewClient(container, loadCb));
         var4 = true;
      } else {
         PhoneInfo.logError("dispWebView", "WebViewLoad Error");
         container.getAdElement();
         AdErrorStatus.getInstance(null).setErrorCode(2);
      }

      // Returns false when neither thumbnail nor banner is set, and the constructor then throws.
      return var4;
   }

   public final boolean isTimed() {
      return this.finished;
   }

   /**
    * var1 0 returns the on-screen time in ms, so dpTime 10 gives 10000. For MSG_CHECK it returns
    * 1000 while ready. Otherwise it sends 102 to the handler and returns 0.
    */
   public final int getDelay(int var1) {
      super.getDelay(var1);
      int var2;
      if(var1 == 0) {
         var2 = this.delaySeconds * 1000;
      } else {
         if(var1 == MSG_CHECK) {
            Handler var3 = (Handler)super.handlerRef.get();
            if(var3 != null) {
               if(this.isReady()) {
                  var2 = 1000;
                  return var2;
               }

               var3.sendEmptyMessage(102);
            }
         }

         var2 = 0;
      }

      return var2;
   }

   /**
    * Sets finished, which isTimed reports.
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
