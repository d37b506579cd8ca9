package kr.co.lanleno.dmpcontrol.display;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.io.InputStream;
import java.lang.ref.WeakReference;

import kr.co.lanleno.dmpcontrol.AdErrorStatus;
import kr.co.lanleno.dmpcontrol.AdLayout;
import kr.co.lanleno.dmpcontrol.AdView2;
import kr.co.lanleno.dmpcontrol.PhoneInfo;
import kr.co.lanleno.dmpcontrol.action.BaseAction;
import kr.co.lanleno.dmpcontrol.action.LogAction;
import kr.co.lanleno.dmpcontrol.util.AdUtils;
import kr.co.lanleno.dmpcontrol.util.LoadCallback;
import kr.co.lanleno.dmpcontrol.main.AdLoader;

/**
 * Plays a video ad in the container after the user accepts a data-charge dialog. Tracks the
 * furthest playback position and sends it through logUrl when playback ends, is closed or is
 * skipped.
 */
public final class VideoDisplay extends DisplayView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnClickListener {
   private static String TAG2 = "dispVideo";
   private static final int MSG_PROGRESS = 101;
   private static final int MSG_END = 102;
   private static final int MSG_CLOSE = 102;
   protected WeakReference<AdLayout> container;
   protected String logUrl;
   protected WeakReference<VideoView> videoView;
   protected WeakReference<AdLoader> adData;
   protected WeakReference<View> bannerView;
   private WeakReference<RelativeLayout> layoutRef;
   @SuppressWarnings("unused")
   private boolean started = false;
   String videoUrl;
   /**
    * Despite the name, this holds the largest VideoView position seen so far in milliseconds, and
    * ProgressHandler divides it by 1000.
    */
   int playedSeconds;
   /**
    * Whole seconds, truncated: a 15,900 ms clip gives 15.
    */
   int durationSeconds;
   Handler progressHandler;
   WeakReference<ProgressBar> loadingBar;
   private WeakReference<AdView2> listenerRef;

   public VideoDisplay(AdLayout container, AdLoader adData, LoadCallback loadCb) throws Exception {
      super(container, adData, loadCb);
   }

   // Entry point for the dialog listener once the user accepts the data charge warning
   static void startVideo(VideoDisplay display) {
      display.initVideoView2();
   }

   /**
    * Shows the same confirmation dialog as lateInit but does not create the progress handler.
    */
   private void initVideoView() {
      PhoneInfo.logDebug(TAG2, "initVideoView()");
      AdLayout var1 = (AdLayout)this.container.get();
      if(var1 != null) {
         AlertDialog.Builder var2 = new AlertDialog.Builder(var1.getContext());
         var2.setMessage("Wi-fi가 아닌 3G망 등으로 연결될 경우 과도한 데이터요금이 발생할 수 있습니다");
         var2.setPositiveButton(17039370, new VideoStartListener(this));
         var2.setNegativeButton(17039360, new SkipListener(this));
         var2.create().show();
      }

   }

   /**
    * The progress handler is created before the dialog so onPrepared can schedule ticks. The video
    * is built only when the positive button is pressed. If the container is already gone, no
    * dialog is shown and nothing plays.
    */
   public final void lateInit() {
      PhoneInfo.logDebug(TAG2, "lateInit");
      this.progressHandler = new ProgressHandler(this);
      PhoneInfo.logDebug(TAG2, "initVideoView()");
      AdLayout var1 = (AdLayout)this.container.get();
      if(var1 != null) {
         AlertDialog.Builder var2 = new AlertDialog.Builder(var1.getContext());
         var2.setMessage("Wi-fi가 아닌 3G망 등으로 연결될 경우 과도한 데이터요금이 발생할 수 있습니다");
         var2.setPositiveButton(17039370, new VideoStartListener(this));
         var2.setNegativeButton(17039360, new SkipListener(this));
         var2.create().show();
      }

   }

   /**
    * Called before the view is removed. Stops progress ticks and sends the play-time log to var1.
    */
   public final void removeBefore(AdView2 var1) {
      PhoneInfo.logDebug(TAG2, "removeBefore");
      if(this.progressHandler != null) {
         this.progressHandler.removeMessages(101);
         this.progressHandler = null;
      }

      if(!TextUtils.isEmpty(this.logUrl)) {
         String var2 = AdUtils.toSeconds(this.playedSeconds);
         this.logUrl = (new StringBuilder(String.valueOf(this.logUrl))).append("&playTime=").append(var2).toString();
         new LogAction(this.logUrl).perform(var1);
      }
   }

   /**
    * Runs inside the DisplayView constructor, before this class's field initializers. Fields
    * assigned here must not get initializers in their declarations, or those would overwrite the
    * values set here.
    */
   protected final boolean init(AdLayout container, AdLoader adData, LoadCallback loadCb) {
      this.started = false;

      this.container = new WeakReference<AdLayout>(container);
      this.adData = new WeakReference(adData);
      // Any network type other than the three handled leaves videoUrl null.
      switch (PhoneInfo.getNetworkType(container.getContext())) {
         case 0:
            this.videoUrl = adData.getContent().get("urlWF");
            break;
         case 1:
            this.videoUrl = adData.getContent().get("url3G");
            break;
         case 2:
            this.videoUrl = adData.getContent().get("url4G");
            break;
         default:
            break;
      }
      this.logUrl = adData.getContent().get("logUrl2");
      return true;

   }

   public final boolean isTimed() {
      return false;
   }

   /**
    * Close button handler. Stops playback, sends 102 to the ad handler, logs the play time and
    * stops progress ticks. logUrl is cleared so a later completion or skip does not log again.
    */
   public final void onClick(View var1) {
      VideoView var2 = (VideoView)this.videoView.get();
      if(var2 != null) {
         var2.stopPlayback();
      }

      Handler var3 = (Handler)this.handlerRef.get();
      if(var3 != null) {
         var3.sendEmptyMessage(102);
      }

      if(!TextUtils.isEmpty(this.logUrl)) {
         String var4 = AdUtils.toSeconds(this.playedSeconds);
         this.logUrl = (new StringBuilder(String.valueOf(this.logUrl))).append("&playTime=").append(var4).toString();
         BaseAction var5 = new LogAction(new String(this.logUrl));
         this.logUrl = "";
         var5.perform((AdLayout)this.container.get());
      }

      if(this.progressHandler != null) {
         this.progressHandler.removeMessages(101);
         this.progressHandler = null;
      }

   }

   /**
    * Same single play-time log as onClick. onClick and removeBefore may already have dropped
    * progressHandler.
    */
   public final void onCompletion(MediaPlayer var1) {
      PhoneInfo.logDebug(TAG2, "onCompletion");
      if(!TextUtils.isEmpty(this.logUrl)) {
         String seconds = AdUtils.toSeconds(this.playedSeconds);
         this.logUrl = new StringBuilder(String.valueOf(this.logUrl)).append("&playTime=").append(seconds).toString();
         BaseAction action = new LogAction(new String(this.logUrl));
         this.logUrl = "";
         action.perform((AdLayout)this.container.get());
      }

      Handler handler = (Handler)this.handlerRef.get();
      if(handler != null) {
         handler.sendEmptyMessage(102);
      }

      if(this.progressHandler != null) {
         this.progressHandler.removeMessages(101);
         this.progressHandler = null;
      }
   }

   /**
    * Hides the spinner, starts playback, schedules 102 from the icon delay and starts the 500 ms
    * progress loop. The scheduling is skipped when lateInit never created progressHandler.
    */
   public final void onPrepared(MediaPlayer var1) {
      PhoneInfo.logDebug(TAG2, "onPrepared");
      ProgressBar var2 = (ProgressBar)this.loadingBar.get();
      if(var2 != null) {
         var2.setVisibility(8);
      }

      VideoView var3 = (VideoView)this.videoView.get();
      if(var3 != null) {
         this.durationSeconds = var3.getDuration() / 1000;
         var3.start();
      }

      if(this.progressHandler != null) {
         AdLoader var4 = (AdLoader)this.adData.get();
         if(var4 != null && var4.getContent().getIcon() != null) {
            int var5 = var4.getContent().getIcon().begin;
            // A non-negative delay counts seconds from the start, so a delay of 5 gives 5000 ms.
            if(var5 >= 0) {
               this.progressHandler.sendEmptyMessageDelayed(102, (long)(var5 * 1000));
            } else {
               int var6 = (this.durationSeconds + var5) * 1000;
               this.progressHandler.sendEmptyMessageDelayed(102, (long)var6);
            }
         }

         this.progressHandler.sendEmptyMessage(101);
      }

   }

   /**
    * Builds the player, spinner, close button and icon banner in the container. Runs only after
    * the dialog's positive button.
    */
   private void initVideoView2() {
      AdLayout var1 = (AdLayout)this.container.get();
      if(var1 != null) {
         VideoView var2 = new VideoView(var1.getContext());
         this.videoView = new WeakReference(var2);
         RelativeLayout.LayoutParams var3 = new RelativeLayout.LayoutParams(-1, -1);
         var3.addRule(13);
         var1.addView(var2, var3);
         var2.setOnPreparedListener(this);
         var2.setOnCompletionListener(this);
         // With no URL the VideoView is added but never prepared, so onPrepared does not run.
         if(!TextUtils.isEmpty(this.videoUrl)) {
            var2.setVideoURI(Uri.parse(this.videoUrl));
         }

         ProgressBar var4 = new ProgressBar(var1.getContext(), null, 16842871);
         this.loadingBar = new WeakReference(var4);
         RelativeLayout.LayoutParams var5 = new RelativeLayout.LayoutParams(-2, -2);
         var5.addRule(13);
         var1.addView(var4, var5);
         // The close image is read from the classpath and must be packaged at this path. If it is
         // absent, no close button is added.
         InputStream var6 = this.getClass().getClassLoader().getResourceAsStream("res/drawable-hdpi/lpudmp_res_btn_close.png");
         if(var6 != null) {
            ImageView var7 = AdUtils.createImageView(var1, var6);
            if(var7 != null) {
               RelativeLayout.LayoutParams var8 = new RelativeLayout.LayoutParams(-2, -2);
               var8.addRule(11);
               // Build.VERSION.SDK is a string, so it is parsed. Older platforms get a 32 px top
               // margin.
               if(Integer.parseInt(Build.VERSION.SDK) < 9) {
                  var8.topMargin = 32;
               }

               var1.addView(var7, var8);
               AdLoader var9 = (AdLoader)this.adData.get();
               if(var9 != null) {
                  // The close button is visible only when the loader reports ready.
                  var7.setVisibility(var9.isReady()?0:8);
               }

               var7.setAlpha(100);
               var7.setId(102);
               var7.setOnTouchListener(new CloseTouchListener(this));
               var7.setOnClickListener(this);
            }
         }

         AdLoader var10 = (AdLoader)this.adData.get();
         if(var10 != null && var10.getContent().getIcon() != null && !TextUtils.isEmpty(var10.getContent().getIcon().banner)) {
            // Marks the icon as pending. ProgressHandler shows it only while shown is true and
            // clears the flag after its display period.
            var10.getContent().getIcon().enabled = true;
            ImageView var11 = new ImageView(var1.getContext());
            this.bannerView = new WeakReference(var11);
            // Stays hidden here until ProgressHandler reaches the configured delay.
            var11.setVisibility(8);
            if(AdUtils.loadImage(var11, this, var10.getContent().getIcon().banner)) {
               // width and height are treated as dp.
               int var12 = AdUtils.dpToPx(var1.getContext(), this.width);
               int var13 = AdUtils.dpToPx(var1.getContext(), this.height);
               RelativeLayout.LayoutParams var14 = new RelativeLayout.LayoutParams(var12, var13);
               var14.setMargins(0, 0, 0, 50);
               var14.addRule(12);
               var14.addRule(14);
               var1.addView(var11, var14);
               var11.setId(102);
               var11.setOnTouchListener(new BannerTouchListener(this));
               var11.setOnClickListener(new ClickThroughListener(this));
            } else {
               // On image load failure, error code 2 is recorded and the banner is never added to
               // the layout.
               PhoneInfo.logError("dispVideo", "ImageLoad Error");
               var1.getAdElement();
               AdErrorStatus.getInstance(null).setErrorCode(2);
            }

            var11.setVisibility(8);
         }
      }

   }
}
