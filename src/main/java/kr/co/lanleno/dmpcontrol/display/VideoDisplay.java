/*
 * Plays a video ad inside an AdLayout. init picks the stream URL for the current network type and
 * reads the log URL. lateInit creates the ProgressHandler and asks the user to accept data
 * charges; OK leads to buildVideoView, which adds the VideoView, a spinner, a close button and an
 * optional icon banner. onPrepared starts playback and the progress ticks. Closing, completing or
 * skipping each sends message 102 to the loader's handler and a play-time log built from
 * playedSeconds, then stops the ticks.
 */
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

public final class VideoDisplay extends DisplayView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnClickListener {
   private static String TAG2 = "dispVideo";
   private static final int MSG_PROGRESS = 101;
   private static final int MSG_END = 102;
   private static final int MSG_CLOSE = 102;
   /**
    * Views and the loader are held weakly, so every get() may return null once they are collected.
    */
   protected WeakReference<AdLayout> container;
   /**
    * onClick, onCompletion and SkipListener empty this after sending, which stops the others from
    * sending it again.
    */
   protected String logUrl;
   protected WeakReference<VideoView> videoView;
   protected WeakReference<AdLoader> adData;
   protected WeakReference<View> bannerView;
   private WeakReference<RelativeLayout> layoutRef;
   @SuppressWarnings("unused")
   private boolean started = false;
   String videoUrl;
   /**
    * Furthest playback position in milliseconds, written by ProgressHandler.
    */
   int playedSeconds;
   /**
    * Whole seconds from getDuration()/1000, e.g. 30500 ms gives 30. It stays 0 until onPrepared,
    * and ProgressHandler skips banner timing while it is 0.
    */
   int durationSeconds;
   /**
    * Created in lateInit and set to null when playback ends, the ad is closed or the view is
    * removed; while it is null, onPrepared schedules nothing.
    */
   Handler progressHandler;
   WeakReference<ProgressBar> loadingBar;
   private WeakReference<AdView2> listenerRef;

   public VideoDisplay(AdLayout container, AdLoader adData, LoadCallback loadCb) throws Exception {
      super(container, adData, loadCb);
   }

   // Entry point for the dialog listener once the user accepts the data charge warning
   static void startVideo(VideoDisplay display) {
      // buildVideoView is private, so VideoStartListener reaches it through this static method.
      display.buildVideoView();
   }

   private void initVideoView() {
      PhoneInfo.logDebug(TAG2, "initVideoView()");
      AdLayout container = this.container.get();
      if(container != null) {
         AlertDialog.Builder builder = new AlertDialog.Builder(container.getContext());
         builder.setMessage("Wi-fi가 아닌 3G망 등으로 연결될 경우 과도한 데이터요금이 발생할 수 있습니다");
         builder.setPositiveButton(android.R.string.ok, new VideoStartListener(this));
         builder.setNegativeButton(android.R.string.cancel, new SkipListener(this));
         builder.create().show();
      }

   }

   /**
    * The no-argument Handler binds to the calling thread's Looper, so this must run on a thread
    * that has one. The handler must exist before the dialog is answered, because onPrepared
    * schedules ticks only when it is non-null.
    */
   public final void lateInit() {
      PhoneInfo.logDebug(TAG2, "lateInit");
      this.progressHandler = new ProgressHandler(this);
      PhoneInfo.logDebug(TAG2, "initVideoView()");
      AdLayout container = this.container.get();
      if(container != null) {
         AlertDialog.Builder builder = new AlertDialog.Builder(container.getContext());
         builder.setMessage("Wi-fi가 아닌 3G망 등으로 연결될 경우 과도한 데이터요금이 발생할 수 있습니다");
         builder.setPositiveButton(android.R.string.ok, new VideoStartListener(this));
         builder.setNegativeButton(android.R.string.cancel, new SkipListener(this));
         builder.create().show();
      }

   }

   /**
    * Called before the view is removed. Stops progress ticks and sends the play-time log to adView.
    */
   public final void removeBefore(AdView2 adView) {
      PhoneInfo.logDebug(TAG2, "removeBefore");
      if(this.progressHandler != null) {
         this.progressHandler.removeMessages(101);
         this.progressHandler = null;
      }

      // Skipped when onClick, onCompletion or SkipListener has already sent the log and emptied
      // logUrl.
      if(!TextUtils.isEmpty(this.logUrl)) {
         String seconds = AdUtils.toSeconds(this.playedSeconds);
         this.logUrl = this.logUrl + "&playTime=" + seconds;
         new LogAction(this.logUrl).perform(adView);
      }
   }

   protected final boolean init(AdLayout container, AdLoader adData, LoadCallback loadCb) {
      this.started = false;

      this.container = new WeakReference<AdLayout>(container);
      this.adData = new WeakReference(adData);
      // Network types 0, 1 and 2 select urlWF, url3G and url4G. Any other value leaves videoUrl
      // null, and buildVideoView then sets no video URI.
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
      // Always true, so the DisplayView constructor never throws for a video ad.
      return true;

   }

   /**
    * Always false, unlike WebDisplay, which reports its finished flag.
    */
   public final boolean isTimed() {
      return false;
   }

   /**
    * Close button click: stops playback, sends 102 to the loader's handler, sends the play-time
    * log if it was not sent yet, then stops the ticks.
    */
   public final void onClick(View view) {
      VideoView videoView = this.videoView.get();
      if(videoView != null) {
         videoView.stopPlayback();
      }

      Handler handler = this.handlerRef.get();
      if(handler != null) {
         handler.sendEmptyMessage(102);
      }

      if(!TextUtils.isEmpty(this.logUrl)) {
         String seconds = AdUtils.toSeconds(this.playedSeconds);
         this.logUrl = this.logUrl + "&playTime=" + seconds;
         BaseAction action = new LogAction(this.logUrl);
         this.logUrl = "";
         action.perform(this.container.get());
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
   public final void onCompletion(MediaPlayer player) {
      PhoneInfo.logDebug(TAG2, "onCompletion");
      if(!TextUtils.isEmpty(this.logUrl)) {
         String seconds = AdUtils.toSeconds(this.playedSeconds);
         this.logUrl = this.logUrl + "&playTime=" + seconds;
         BaseAction action = new LogAction(this.logUrl);
         this.logUrl = "";
         action.perform(this.container.get());
      }

      Handler handler = this.handlerRef.get();
      if(handler != null) {
         handler.sendEmptyMessage(102);
      }

      if(this.progressHandler != null) {
         this.progressHandler.removeMessages(101);
         this.progressHandler = null;
      }
   }

   public final void onPrepared(MediaPlayer player) {
      PhoneInfo.logDebug(TAG2, "onPrepared");
      ProgressBar progressBar = this.loadingBar.get();
      if(progressBar != null) {
         progressBar.setVisibility(View.GONE);
      }

      VideoView videoView = this.videoView.get();
      if(videoView != null) {
         // durationSeconds must be set here, because the negative-begin delay below uses it.
         this.durationSeconds = videoView.getDuration() / 1000;
         videoView.start();
      }

      if(this.progressHandler != null) {
         AdLoader adData = this.adData.get();
         if(adData != null && adData.getContent().getIcon() != null) {
            int begin = adData.getContent().getIcon().begin;
            if(begin >= 0) {
               // Icon delay in milliseconds, e.g. begin 3 gives 3000.
               this.progressHandler.sendEmptyMessageDelayed(102, begin * 1000);
            } else {
               // A negative begin counts back from the end: a 30 s duration with begin -5 gives
               // 25000 ms.
               int delay = (this.durationSeconds + begin) * 1000;
               this.progressHandler.sendEmptyMessageDelayed(102, delay);
            }
         }

         // The first tick runs right away; ProgressHandler then repeats every 500 ms.
         this.progressHandler.sendEmptyMessage(101);
      }

   }

   /**
    * Adds views in drawing order: the video first, then the spinner, close button and banner, so
    * later ones sit on top in the RelativeLayout.
    */
   private void buildVideoView() {
      AdLayout container = this.container.get();
      if(container != null) {
         VideoView videoView = new VideoView(container.getContext());
         this.videoView = new WeakReference<VideoView>(videoView);
         RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
         videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
         container.addView(videoView, videoParams);
         videoView.setOnPreparedListener(this);
         videoView.setOnCompletionListener(this);
         // Skipped when init found no URL for the network type.
         if(!TextUtils.isEmpty(this.videoUrl)) {
            videoView.setVideoURI(Uri.parse(this.videoUrl));
         }

         ProgressBar progressBar = new ProgressBar(container.getContext(), null, android.R.attr.progressBarStyle);
         this.loadingBar = new WeakReference<ProgressBar>(progressBar);
         RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
         progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
         container.addView(progressBar, progressParams);
         // The close image is read from the class loader's resources; if it is missing, no close
         // button is added.
         InputStream closeImage = this.getClass().getClassLoader().getResourceAsStream(AdUtils.CLOSE_BUTTON_PATH);
         if(closeImage != null) {
            ImageView closeButton = AdUtils.createImageView(container, closeImage);
            if(closeButton != null) {
               RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
               closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
               // Build.VERSION.SDK is the API level as a string; below 9 the button gets a 32 px
               // top margin.
               if(Integer.parseInt(Build.VERSION.SDK) < 9) {
                  closeParams.topMargin = 32;
               }

               container.addView(closeButton, closeParams);
               AdLoader adData = this.adData.get();
               if(adData != null) {
                  // The button is visible only when the loader reports ready.
                  closeButton.setVisibility(adData.isReady()?View.VISIBLE:View.GONE);
               }

               // Resting alpha is 100 of 255; CloseTouchListener raises it while the button is
               // pressed.
               closeButton.setAlpha(100);
               closeButton.setId(102);
               closeButton.setOnTouchListener(new CloseTouchListener(this));
               // Clicks land in this.onClick, which ends the ad.
               closeButton.setOnClickListener(this);
            }
         }

         AdLoader adData = this.adData.get();
         if(adData != null && adData.getContent().getIcon() != null && !TextUtils.isEmpty(adData.getContent().getIcon().banner)) {
            // enabled lets ProgressHandler show the banner once; ProgressHandler clears it when
            // the banner is hidden.
            adData.getContent().getIcon().enabled = true;
            ImageView banner = new ImageView(container.getContext());
            this.bannerView = new WeakReference<View>(banner);
            banner.setVisibility(View.GONE);
            if(AdUtils.loadImage(banner, this, adData.getContent().getIcon().banner)) {
               // The banner size comes from this object's width and height in dp, converted to
               // pixels.
               int width = AdUtils.dpToPx(container.getContext(), this.width);
               int height = AdUtils.dpToPx(container.getContext(), this.height);
               RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(width, height);
               // Leaves a 50 px gap above the bottom edge.
               bannerParams.setMargins(0, 0, 0, 50);
               bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
               bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
               container.addView(banner, bannerParams);
               banner.setId(102);
               banner.setOnTouchListener(new BannerTouchListener(this));
               banner.setOnClickListener(new ClickThroughListener(this));
            } else {
               PhoneInfo.logError("dispVideo", "ImageLoad Error");
               container.getAdElement();
               // When the image fails to load, the banner is not added and error code 2 is
               // recorded.
               AdErrorStatus.getInstance(null).setErrorCode(2);
            }

            // The banner stays hidden until ProgressHandler shows it at the begin time.
            banner.setVisibility(View.GONE);
         }
      }

   }
}
