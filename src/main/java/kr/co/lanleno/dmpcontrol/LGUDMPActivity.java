/*
 * A full-screen landing screen, opened with an intent that carries the ad item, a landing_type
 * and, for interstitials, a slot id, house-ad flag and URL. onCreate uses the landing type to pick
 * the content: 0 or an unknown value loads a JavaScript-enabled WebView, 1 first asks the user to
 * accept data charges, and 2 or 3 host an AdView2 that reports back through the AdListener
 * methods. initVideoAd builds a VideoView with a progress spinner, a close button and an optional
 * banner. Each close path in this class goes through onBackPressed, and onDestroy then sends the
 * play-time log.
 */
package kr.co.lanleno.dmpcontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

import kr.co.lanleno.dmpcontrol.action.LogAction;
import kr.co.lanleno.dmpcontrol.util.AdUtils;
import kr.co.lanleno.dmpcontrol.util.ImageSize;
import kr.co.lanleno.dmpcontrol.util.SensorHelper;
import kr.co.lanleno.dmpcontrol.main.adContent;

public class LGUDMPActivity extends Activity implements AdListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener {
	private final static String TAG = "LGUDMPActivity";
	private static String landingTypeKey = "landing_type";

	/**
	 * progressDialogId and handlerMessageId share the value 101 but are used in separate places,
	 * one for onCreateDialog and one for the video handler.
	 */
	private static final int progressDialogId = 101;
	private static final int handlerMessageId = 101;
	private static final int adViewId = 102;

	/**
	 * Views are held weakly, so callbacks that arrive after the layout is gone find null and skip
	 * their work.
	 */
	WeakReference<VideoView> videoViewRef = null;
	WeakReference<View> imageViewRef = null;
	WeakReference<ProgressBar> progressBarRef = null;
	adContent adItem;
	String logUrl;
	private WebView webView = null;
	private AdView2 adView2;
	/**
	 * Starts as an empty soft reference, so setProgressMessage and dismissProgressDialog do
	 * nothing until onCreateDialog builds a dialog.
	 */
	private SoftReference<ProgressDialog> progressDialogRef = new SoftReference<ProgressDialog>(null);
	Handler handler;

	/**
	 * playTime and duration are in seconds. onPrepared resets both, and onDestroy reports
	 * playTime.
	 */
	int playTime; 
	int duration;
	ImageSize adSize = new ImageSize();
	
	/**
	 * The animation moves the view from one own height below its place up to its place in 500 ms.
	 * setFillAfter keeps it at the end position afterwards.
	 */
	protected static Animation createSlideAnimation() {
		TranslateAnimation outgoing = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		outgoing.setDuration(500 /*ms*/);
		outgoing.setFillAfter(true);

		return outgoing;
	}

	SensorHelper webAdController = null;
	boolean webAdStarted = false;

	/**
	 * The helper is built once, on the first call with a non-null WebView. Later calls keep the
	 * existing one until clearWebAdController drops it.
	 */
	void initWebAdController(WebView webView)
	{
		if(webView == null) return;
		if(webAdController == null)
		{
			webAdController = new SensorHelper(this, webView);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Both are reset on every prepare, so a replayed video starts its count from zero.
		duration = 0;
		playTime = 0;

		if (progressBarRef != null) {
			ProgressBar progressBar = progressBarRef.get();

			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}

		VideoView videoView = videoViewRef.get();
		
		if(videoView != null) {
			// getDuration is in milliseconds, so a 15500 ms clip gives 15.
			duration = videoView.getDuration()/1000;
			videoView.start();
		}
		
		// Starts the handler's message loop only after playback begins. Once onBackPressed has
		// nulled the handler, no new message is sent.
		if(handler != null) {
			handler.sendEmptyMessage(handlerMessageId);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		onBackPressed();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		PhoneInfo.logDebug(TAG, "MediaPlayer - onError");
		onBackPressed();
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be chosen before super.onCreate, because a theme set after the window is
		// created would not apply.
		adItem = (adContent) getIntent().getParcelableExtra("item");
		
		int displayMode = getIntent().getIntExtra(landingTypeKey, 0);
		switch (displayMode) {
		case 1:
			//landscape
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
			break;
		case 2:
			//full interstitial
			setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			break;
		case 3:
			//full interstitial (landscape)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
			break;
		default:
			setTheme(android.R.style.Theme_NoTitleBar);
		}
		// The content is built in a second switch, after the theme is applied, so each layout
		// inflates with the right style.
		super.onCreate(savedInstanceState);

		switch (displayMode) {
		case 1:
			//warn about data charges before the video starts
			showDataChargeWarning();
			break;
		case 2: case 3:
			initFullscreenAd();
			break;
		case 0: default:
			initWebView();
			break;
		}
	}

	/**
	 * The OK and cancel buttons hand control to RetryDialogListener and BackPressDialogListener.
	 * This method only shows the dialog.
	 */
	private void showDataChargeWarning() {
		new AlertDialog.Builder (this)
		.setMessage("Wi-fi가 아닌 3G망 등으로 연결될 경우 과도한 데이터요금이 발생할 수 있습니다")
		.setPositiveButton(android.R.string.ok, new RetryDialogListener(this))
		.setNegativeButton(android.R.string.cancel, new BackPressDialogListener(this))
		.create()
		.show();
	}

	private void initWebView() {
		webAdStarted = false;

		String url = "";
		// Without an ad item the WebView loads an empty URL.
		if(adItem!=null) {
			url = adItem.get("url");
		}

		FrameLayout bodyLayout = new FrameLayout(this);
		bodyLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		bodyLayout.setBackgroundColor(Color.TRANSPARENT);
		setContentView(bodyLayout);

		webView = new WebView( this );
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); 

		//WebView 설정
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Pages without a declared charset are decoded as EUC-KR.
		webView.getSettings().setDefaultTextEncodingName("euc-kr");
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);

		webView.setWebChromeClient(new AlertChromeClient(this));
		// The page's scripts reach the bridge under the name LGUPlusSDK.
		webView.addJavascriptInterface( new JsBridge(), "LGUPlusSDK" );
		webView.setWebViewClient(new ActivityWebViewClient(this));

		LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		bodyLayout.addView(webView, webViewParams);

		webView.loadUrl( url );
	}

	private void initFullscreenAd() {
		RelativeLayout bodyLayout = new RelativeLayout(this);
		bodyLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		bodyLayout.setBackgroundColor(Color.TRANSPARENT);
		setContentView(bodyLayout);

		// The slot id, house-ad flag and URL come straight from the intent extras, so a missing
		// slotid passes null to AdView2.
		adView2 = new AdView2(this, 0, AdLayout.defaultState, 0, getIntent().getStringExtra("slotid"), getIntent().getBooleanExtra("housead", false),getIntent().getStringExtra("url"),null);

		PhoneInfo.logDebug(TAG, "initFullscreenImage >>>>>>> 1");

		PhoneInfo.logDebug(TAG, "initFullscreenImage >>>>>>> 2");

		RelativeLayout.LayoutParams adContentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adContentParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		bodyLayout.addView(adView2,adContentParams);
		// The listener is set after the view is added, so onAdStatus, onNewAd and onCloseAd below
		// receive this view's events.
		adView2.setLoadListener(this);
		PhoneInfo.logDebug(TAG, "initFullscreenImage >>>>>>> 3");
		adView2.setVisibility(View.VISIBLE);
		PhoneInfo.logDebug(TAG, "initFullscreenImage >>>>>>> 4");
	}

	void initVideoAd() {
		RelativeLayout bodyLayout = new RelativeLayout(this);
		bodyLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		bodyLayout.setBackgroundColor(Color.BLACK);
		setContentView(bodyLayout);
		
		handler = new VideoProgressHandler(this);
		
		final VideoView videoView = new VideoView(this);
		videoViewRef = new WeakReference<VideoView>(videoView);

		RelativeLayout.LayoutParams videoViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		videoViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		videoView.setVisibility(View.VISIBLE);
		bodyLayout.addView(videoView, videoViewParams);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		
		
		String path ="";

		// initVideoAd is the only place logUrl is set, and videoViewRef is assigned just above it.
		// onDestroy relies on this when it reads videoViewRef after finding a non-empty logUrl.
		logUrl = adItem.get("logUrl2");

		// Network types 0, 1 and 2 pick the Wi-Fi, 3G and 4G URLs. Any other value leaves path
		// empty, so no video is set and the error below is logged.
		switch(PhoneInfo.getNetworkType(LGUDMPActivity.this))
		{
		case 0 :  
			path = adItem.get("urlWF");
			break;
		case 1 : 
			path = adItem.get("url3G");
			break;
		case 2 : 
			path = adItem.get("url4G");
			break;

		}
		
		if(!TextUtils.isEmpty(path)) {
			videoView.setVideoURI(Uri.parse(path));
		} else {
			PhoneInfo.logError(TAG, "video url empty");
		}

		ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
		progressBarRef = new WeakReference<ProgressBar>(progressBar);
		
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		bodyLayout.addView(progressBar, progressBarParams);

		
		//Video Close Image 생성
		ImageView closeView = AdUtils.createImageView(
				bodyLayout,
				getClass().getClassLoader().getResourceAsStream(
						AdUtils.CLOSE_BUTTON_PATH));
		if (closeView != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// On SDK levels below 9 the close button is pushed 32 px down from the top.
			if (Integer.parseInt(Build.VERSION.SDK) < 9) {
				params.topMargin = 32;
			}

			bodyLayout.addView(closeView, params);
			// ImageView.setAlpha takes a value from 0 to 255, so 100 makes the button about 39%
			// opaque.
			closeView.setAlpha(100);
			closeView.setId(adViewId);
			closeView.setOnTouchListener(new ActivityFadeTouchListener(this));
			closeView.setOnClickListener(this);
		}
		
		
		//ImageView 생성
		if(adItem.getIcon()!=null&&!TextUtils.isEmpty(adItem.getIcon().banner)){
			// The banner is marked enabled even when its image fails to load below.
			adItem.getIcon().enabled = true;
			
			final ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageViewRef = new WeakReference<View>(imageView);
			imageView.setVisibility(View.GONE);
	
			// The banner's width and height are read from adSize after loadImage has been given
			// it, then converted from dp to px. The banner sits 50 px above the bottom edge,
			// centred.
			if(AdUtils.loadImage(imageView, adSize, adItem.getIcon().banner)) {
				int width = AdUtils.dpToPx(getBaseContext(), adSize.width);
				int height = AdUtils.dpToPx(getBaseContext(), adSize.height);
				
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
				params.setMargins(0, 0, 0, 50);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				
				bodyLayout.addView(imageView, params);
				imageView.setId(adViewId);
				imageView.setOnTouchListener(new OpaqueTouchListener(this));
				imageView.setOnClickListener(new ClickThroughListener(this));
			} else {
				PhoneInfo.logError(TAG, "ImageLoad Error");
			}
			// The banner stays hidden whether or not it loaded. This method never makes it
			// visible.
			imageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Removing pending messages and dropping the handler stops the progress loop before the
		// activity finishes.
		if(handler != null) {
			handler.removeMessages(handlerMessageId);
			handler = null;
		}
		
		clearWebAdController();

		// The result is always RESULT_OK, and finish is called in place of the default back
		// behaviour, so every close path ends the same way.
		setResultOk();
		finish();
	}

	private void clearWebAdController()
	{
		if(webAdController != null)
		{
			webAdController = null;
			webAdStarted = false;
		}
	}

	private void setResultOk() {
		setResult(RESULT_OK);
	}

	/**
	 * Holds the outer activity so the page can flag webAdStarted through this object.
	 */
	final class JsBridge {
		private LGUDMPActivity activity = null;
		public JsBridge() {
			activity = LGUDMPActivity.this;
		}

		private void onSdkClose()
		{
			activity.webAdStarted = true;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog progressDialog = null;

		// The progress case falls through to default, which only breaks. Any other id returns
		// null, and no dialog is created.
		switch(id) {
		case LGUDMPActivity.progressDialogId:
			progressDialog = new ProgressDialog(this);
			progressDialogRef = new SoftReference<ProgressDialog>(progressDialog);
		default:
			break;
		}

		return progressDialog;
	}

	protected final void setProgressMessage(String message) {
		ProgressDialog progressDialog = progressDialogRef.get();

		if(progressDialog != null) {
			progressDialog.setMessage(message);
		}
	}

	protected final void dismissProgressDialog() {
		ProgressDialog progressDialog = progressDialogRef.get();

		if(progressDialog != null) {
			progressDialog.dismiss();

			// removeDialog makes the next showDialog call onCreateDialog again, which stores a
			// fresh soft reference.
			removeDialog(progressDialogId);

			if(progressDialogRef != null) {
				progressDialogRef.clear();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The log is sent only when the activity is really finishing, not when the system
		// recreates it, for example on rotation.
		if(LGUDMPActivity.this.isFinishing()) {
			if(webView != null) {
				webView = null;
			}
			
			if(adView2 != null) {
				adView2.destroy();
			}
			
			if(!TextUtils.isEmpty(logUrl)) {
				VideoView videoView = videoViewRef.get();
				
				if(videoView != null) {
					String playDuration = AdUtils.toSeconds(playTime);
					
					// playTime is formatted by AdUtils.toSeconds and appended as a query
					// parameter, so logUrl must already hold a query string.
					logUrl = logUrl+"&playTime="+playDuration;
					(new LogAction(logUrl)).onAction(videoView);
				}
			}
		}

		super.onDestroy();	
	}

	@Override
	public void onChargeInfo(AdView2 adView, boolean isChargeOn) {
		
	}

	@Override
	public void onNewAd(AdView2 adView, boolean isAdShowing) {
		// When no ad is showing, RESULT_OK is set, but the activity stays open.
		if (!isAdShowing)
			setResult(RESULT_OK);
	}

	@Override
	public void onFailedToReceiveAd(AdView2 adView) {
		
	}

	@Override
	public void onReceiveAd(AdView2 adView) {
		
	}

	@Override
	public void onAdStatus(int status) {
		// Statuses 0, 6 and 7 only hide the spinner. Any other status closes the screen.
		switch (status) {
			// statuses that keep the ad on screen
			case 0:
			case 6:
			case 7:
				if(progressBarRef != null) {
					ProgressBar progress = progressBarRef.get();

					if(progress != null) {
						progress.setVisibility(View.GONE);
					}
				}
				break;
			default:
				onBackPressed();
				break;
		}
	}
	
	@Override
	public void onCloseAd(AdView2 adView) {
		// The ad is hidden before finishing, so it does not stay visible during the closing
		// transition.
		adView.setVisibility(View.GONE);
		onBackPressed();
	}
	
}
