/*
 * Shows one banner ad inside a FrameLayout. It fetches the banner description over the network,
 * chooses between the house banner and an SSP ad, and displays the result either as a cached image
 * in an SDKView or as markup or a URL in an SDKWebView, then refreshes it on a timer. Control runs
 * like this: StartService posts mRunnable, which Initalize builds; mRunnable calls SendRequest;
 * bannerConnectionListener then stores the result in adbean and calls EndOperator, which picks
 * requestUseSSp or requestNotSSp. Downloads and bitmap decoding run on background threads and hand
 * their results back through Handlers created on the constructing thread. Outcomes reach
 * AdListner.onFailedToReceive as codes, with 0 sent after an ad is shown. Before StartService,
 * either setAdViewCode or the XML constructor must run init, because that is what creates
 * mRunnable, image1 and image2.
 */
package com.dorretec.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorretec.android.listner.AdLinkListener;
import com.dorretec.android.listner.AdListner;
import com.dorretec.android.network.ParamManager;
import com.dorretec.android.network.TraceGPS;
import com.dorretec.android.network.UrlManager;
import com.dorretec.android.share.AdInfoKey;
import com.dorretec.android.share.InterBannerKey;
import com.dorretec.android.share.ParcelHelper;
import com.dorretec.android.share.ShareUtil;
import com.dorretec.android.util.AdPreferences;
import com.dorretec.android.util.DisplayUtil;
import com.brilavik.common.MZBtnUtils;
import com.brilavik.common.MZUtils;
import com.brilavik.common.MzLog;
import com.brilavik.common.network.Nt;
import com.brilavik.common.network.data.DataBannerAD;
import com.brilavik.common.network.data.DataNTBanner;
import com.brilavik.common.network.data.DataNTSSP;
import com.brilavik.common.network.request.OnConnectionListener;
import com.brilavik.common.network.request.RequestBanner;
import com.brilavik.common.network.request.RequestNTCommon;
import com.brilavik.common.network.request.RequestSSP;
import com.brilavik.common.network.request.RequestSimple;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.Callable;

@SuppressLint("NewApi")
public class AdView extends FrameLayout implements AdInfoKey, InterBannerKey{
	
	/**
	 * Picks the asset that getButtonImage opens for the corner button: AICON selects ad_icon.png
	 * and any other value selects m_icon.png.
	 */
	private static final int ADBANNERICONSTYLE = ICONSTYLE.AICON;
	private static final String ICONLINK = "http://img.adserver.example/ad_images/link_home.html";
	/**
	 * Static, so every AdView instance shares it. It holds the i_request_key of the last SSP click
	 * report that succeeded, and requestSSPClick skips a click whose key matches it.
	 */
	public static String SAVEREQUESTKEY = "";
	
	/**
	 * Static flag shared by all instances. requestDetailSSP sets it to "y" and requestNotSSp sets
	 * it to "n"; setIconX hides the corner button while it ends with "y".
	 */
	static String CURRENTSSP = "n";
	
	
	public static class ICONSTYLE {
		public static final int AICON = 0;
		public static final int MICON = 1;
	}

	/**
	 * SDKWebView calls this with VIEW each time it starts loading content and with CLICK on a
	 * touch release. RotationSSPImage turns those calls into impression and click reports.
	 */
	public interface OnSSPAdmListener {
		void onSSpAdmState(SSPAdmState bannerState);
	}

	public static enum SSPAdmState {
		VIEW, CLICK,
	}

	/**
	 * The last banner response. Each network success replaces it and each failure sets it to null.
	 * Most readers use only the first entry of getListBannerAD, so code that reads it assumes a
	 * success has already arrived.
	 */
	DataNTBanner adbean;
	/**
	 * Non-null while an SSP ad is the one chosen. It makes touches go to sspLanding rather than
	 * requestTouch, stops imageLoadCompleteHandler from sending the house impression, and keeps
	 * changeURL from overwriting the background colour.
	 */
	DataNTSSP currentSSPData;

	Context mContext = null;

	private int mLocationType = 0;
	boolean mIsGPSUse = false;

	Handler mHandler = new Handler();

	boolean mDebug = false;
	/**
	 * Set in common from the app's files directory. Every cached image lives in CANONICAL_PATH +
	 * MEZZO_DIRECTORY + publisher/media/section + "/" + MEZZO_IMAGE, and ImageFileSave, the load
	 * threads, getIconImage and getReloadImage all build that same path.
	 */
	private String CANONICAL_PATH = "";
	/**
	 * True from StartService until StopService. SendRequest sends a request only while it is true.
	 */
	private boolean reload = false;
	String URL_TAG = "";
	public int nBackStrech = 1;
	int m_displayWith = 0;
	int m_displayHeight = 0;
	String a_publisher = "";
	String a_media = "";
	String a_section = "";

	private String mUserGender = "";
	private String mUserAge = "";
	private String mUserAccount = "";// 닉네임
	private String mUserMail = "";

	int media_type = 0;

	private ParcelHelper parcel = null;

	boolean mfinNetWork = true;

	Runnable mRunnable = null;

	RelativeLayout image1 = null;
	RelativeLayout image2 = null;

	private AdListner mAdListner = null;

	SDKView mrelayout1 = null;
	SDKView mrelayout2 = null;
	SDKWebView mSdkWebView = null;
	/**
	 * Takes the result of the interval check in mRunnable; SendRequest reads it together with
	 * isFirst.
	 */
	boolean adInterval = true;

	/**
	 * Refresh period in milliseconds. SetRotateTimer rewrites it from the banner's rotatetime,
	 * which is given in seconds.
	 */
	private int mRotationTime = 10 * 1000;

	private final String MEZZO_DIRECTORY = "/mezzo/";
	private final String MEZZO_IMAGE = "image";
	private final int IO_BUFFER_SIZE = 4096;
	/**
	 * Created with the no-argument constructor, so it runs posted work on the looper of the thread
	 * that built the view. EndOperator and endSSPOperator use it to move work back onto that
	 * thread.
	 */
	private Handler SendMsghandler = new Handler();

	int nFileIdx = 0;
	boolean isFirstImage = true;
	boolean bAnimStart = true;

	Bitmap rotationImgBitmap;
	Drawable mSdkDrawable = null;

	Drawable sdkIcon = null;
	private Drawable mIcon = null;
	Drawable mBannerDrawable = null;
	private boolean isButtonAnim = false;
	boolean isErrorState = false;
	boolean isFirstShow = true;
	private boolean isFirstShow2 = true;
	private String initColor = "#00000000";

	int mSizeHeight = 100;
	private int mBaseDensity = DisplayMetrics.DENSITY_DEFAULT;
	private int mBaseHeight = 50;
	private boolean bExitLogo = true;
	private boolean bPtLockeMode = false;
	/**
	 * Delay in milliseconds before imageLoadFailHandler tries to decode the cached image again.
	 */
	long mreload_time = 2000;
	/**
	 * StartService sets it to true. SendRequest clears it on the first request that passes its
	 * gate.
	 */
	private boolean isFirst = false;
	private AdLinkListener adLinkListener;

	public void setAdLinkListener(AdLinkListener listener) {
		adLinkListener = listener;
	}

	public AdLinkListener getAdLinkListener() {
		return adLinkListener;
	}
	/**
	 * 외부 링크 처리 enabled 값
	 */
	private boolean useOutClickAction = false;
	/**
	 * 외부 링크 처리 사용시 외부링크 처리 tag값
	 */
	String outLinkTag = "";
	/**
	 * Set when a touch opens a landing page. StopService leaves the running request alone while it
	 * is set, then clears it.
	 */
	boolean isLandingGo = false;

	// 기존 progress bar 사용 안함
	private Nt.OnProgressbarListener progressbarListener = new Nt.OnProgressbarListener() {

		@Override
		public void show() {
			if (mDebug)
				MzLog.d("ad 진행중...");

		}

		@Override
		public void hide() {
			if (mDebug)
				MzLog.d("ad 완료!!!");
		}
	};

	private OnConnectionListener bannerConnectionListener = new OnConnectionListener() {

		@Override
		public void onConnection(Context context, RequestNTCommon.CONNECTION state, RequestNTCommon net, Message msg) {
			if (mDebug)
				MzLog.e("onConnection: " + state);
			// A banner response clears any previous SSP data, so the image path treats the new ad
			// as non-SSP. The result is stored before its error code is checked, so failed
			// responses are kept too.
			if (state == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
				if (mDebug) {
					MzLog.d("BannerAD RESULT_DATA");
				}
				setAdverInfoBean((DataNTBanner) net.getResult());
				currentSSPData = null;// ssp 데이터 있으면 초기화
				EndOperator();
			} else {
				if (mDebug) {
					MzLog.e("BannerAD RESULT_FAILED");
				}
				adbean = null;
				// Failure reports -200 and no network reports -100. Both drop the current
				// banner.
				onFailedToReceive(-200);
			}

		}

		@Override
		public void onInternetNotSupport(Context context, RequestNTCommon net, Message msg) {
			if (mDebug) {
				MzLog.e("BannerAD RESULT_CANCELED");
			}
			adbean = null;
			onFailedToReceive(-100);
		}
	};

	public boolean bAnimate = true;

	/**
	 * EndOperator posts this on SendMsghandler to start the SSP request.
	 */
	private Runnable updateResults = new Runnable() {

		@Override
		public void run() {
			requestUseSSp();
		}
	};

	/**
	 * Callers use dispatchMessage rather than sendMessage, so the impression request starts at
	 * once on the calling thread and is not queued.
	 */
	Handler rotationSuccessHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			SendImpsToServer();
		}
	};

	/**
	 * Expects the DataNTSSP in msg.obj. Only image-type SSP data (code_type "1") is acted on here;
	 * the web types send their impressions from the OnSSPAdmListener VIEW callback, so for them
	 * this message does nothing.
	 */
	Handler rotationSuccessSSPHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			DataNTSSP ssp = (DataNTSSP) msg.obj;
			// image type ssp shows the loaded image and reports the SSP and DSP impressions
			if (ssp != null && "1".equals(ssp.getCode_type())) {
				imageLoadCompleteHandler.sendMessage(new Message());
				if (ssp.getSsp_imp() != null && !"".equals(ssp.getSsp_imp())) {
					Message imp = new Message();
					imp.obj = "Ssp_imp";
					simpleServerapi(ssp.getSsp_imp(), imp);
				}
				if (ssp.getDsp_imp() != null && !"".equals(ssp.getDsp_imp())) {
					Message imp = new Message();
					imp.obj = "Dsp_imp";
					simpleServerapi(ssp.getDsp_imp(), imp);
				}
			}
		}
	};

	/**
	 * Used on the house-banner image path. It clears the background of whichever SDKViews are
	 * visible, then hands over to imageLoadCompleteHandler so the new bitmap is shown.
	 */
	Handler imageTypeBgColorHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			imageTypeBgColor(Color.TRANSPARENT);
			imageLoadCompleteHandler.sendMessage(new Message());
		}
	};

	/**
	 * Sets isErrorState, which blocks landing on touch and stops SDKWebView from reporting clicks.
	 * If a banner exists, it schedules one more decode of the first banner's image after
	 * mreload_time, 2000 ms by default, through post_rehandler.
	 */
	Handler imageLoadFailHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			isErrorState = true;
			if (adbean != null && adbean.getListBannerAD().size() > 0) {
				mreload_count++;
				Message reloadMsg = new Message();
				reloadMsg.obj = adbean.getListBannerAD().get(0).getImg_name();
				post_rehandler.sendMessageDelayed(reloadMsg, mreload_time);
			}
		}
	};

	/**
	 * Shows mBannerDrawable. The first call creates mrelayout1 with image1 as its base and sdkIcon
	 * as its icon; later calls only swap the image. It then flips the image in, restarts the
	 * refresh timer, reports 0, and sends the house impression only when no SSP ad is active.
	 */
	Handler imageLoadCompleteHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mBannerDrawable == null) {
				return;
			}
			if (mrelayout1 == null) {
				mrelayout1 = new SDKView(mContext, mBannerDrawable, image1, sdkIcon, "", "", 0, 0, "");
				addView(mrelayout1);
			} else {
				mrelayout1.setSDKImageDraw(mBannerDrawable);
			}
			if (bAnimate) {
				applyRotation(-90, 0);
			}
			SetRotateTimer();
			onFailedToReceive(0);
			if (currentSSPData == null) {
				rotationSuccessHandler.dispatchMessage(new Message());
			}
		}
	};

	int mreload_count = 0;

	/**
	 * Null or empty names are ignored, so a banner without an image name never triggers a reload.
	 */
	protected void Reload_ImageRequest(String imgname) {
		if (imgname != null && imgname.length() > 0) {
			getReloadImage(imgname);
		}
	}

	/**
	 * Refuses with -1000 when this is the first request after StartService and the interval check
	 * failed. In that case isFirst stays true and no refresh is scheduled, so the view stays idle
	 * until started again. After StopService, reload is false and the call only removes any
	 * pending refresh.
	 */
	public void SendRequest(String uri, final String code_type) {

		if (this.isFirst && !adInterval) {

			onFailedToReceive(-1000);
			return;

		}

		this.isFirst = false;
		if (!reload) {

			mHandler.removeCallbacks(mRunnable);

		} else {

			try {


				// Each request gets a new Nt stored in the shared nt field. StopService cancels
				// whichever request was assigned last.
				nt = new Nt(getContext(), new Handler(), false,
						false);
				nt.setProgressbarListener(progressbarListener);

				// The targeting and code fields are appended to the URL as query parameters, so
				// setUserAge, setEmail and the other setters only take effect on the next request.
				uri += new ParamManager(mContext).getParamBanner(mUserAge,
						mUserMail, mUserAccount, mUserGender, a_publisher,
						a_media, a_section, media_type + "", code_type);
				
				RequestBanner rb = new RequestBanner(getContext(), uri, null);
				rb.setConnectionListener(bannerConnectionListener);
				nt.execute(rb);
				
			} catch (Exception e) {
				if (mDebug) {
					e.printStackTrace();
					MzLog.d("SendRequest() exception : " + e.toString());
				}
				// Any exception while the request is built or started is reported as -200, the
				// same code as a failed response.
				onFailedToReceive(-200);
			}

		}
	}

	/**
	 * The ImageView is created and added once; later calls only change its resource. It is centred
	 * and keeps its natural height.
	 */
	public void SetDefaultImage(int resId) {
		if (default_iv == null) {
			default_iv = new ImageView(mContext);
			addView(default_iv);
		}
		default_iv.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		default_iv.setScaleType(ImageView.ScaleType.CENTER);
		default_iv.setImageResource(resId);
	}

	public void isAdLogo(boolean bshow) {
		bExitLogo = bshow;
	}

	public void setPointLockerMode(boolean bMode) {
		bPtLockeMode = bMode;
	}

	/**
	 * rotatetime is read as whole seconds. "0" cancels the refresh and returns; null or empty
	 * gives 10 s; "15" gives 15 * 1000 = 15000 ms. Any other value must be a decimal integer
	 * string, because Integer.parseInt reads it. The pending refresh is removed before the new one
	 * is posted, so at most one refresh is waiting at a time. Nothing happens while adbean is
	 * null.
	 */
	public void SetRotateTimer() {
		if (adbean != null) {
			String time = adbean.getRotatetime();

			if (time != null && time.length() > 0) {
				if (time.equalsIgnoreCase("0")) {

					mHandler.removeCallbacks(getmRunnable());

					return;
				} else {
					mRotationTime = Integer.parseInt(time) * 1000;
				}

			} else {
				mRotationTime = 10 * 1000;

			}

			mHandler.removeCallbacks(getmRunnable());
			mHandler.postDelayed(getmRunnable(), mRotationTime);
		}

	}

	private Nt nt;

	/**
	 * ad_type "4" reports false to the listener, any other non-empty value reports true, and a
	 * null or empty ad_type makes no callback at all.
	 */
	private void chargeableBannerType(final DataNTBanner adBannerBase) {
		String chargeable = adBannerBase.getAd_type();

		if (chargeable != null && chargeable.length() > 0) {
			if (chargeable.equalsIgnoreCase("4")) {

				if (mAdListner != null) {
					mAdListner.onChargeableBannerType(this, false);
				}

			} else {

				if (mAdListner != null) {
					mAdListner.onChargeableBannerType(this, true);
				}

			}
		}
	}

	private String codeType;

	Bitmap bitmap = null;
	ImageView default_iv = null;

	/**
	 * Remembers the code type for requestUseSSp, records the screen size, and builds mRunnable
	 * through Initalize.
	 */
	private void init(String code_type) {

		codeType = code_type;
		GetDisplayInfo();
		Initalize(true, code_type);

	}

	/**
	 * This constructor does not call init. The caller must call setAdViewCode before StartService
	 * so that mRunnable and the image containers exist.
	 */
	public AdView(Context context, int nStrech, int position, int media) {
		super(context);
		media_type = media;
		nBackStrech = nStrech;
		mLocationType = position;
		common(context);
	}

	/**
	 * Stores the context, reads the saved GPS setting on a background thread, resolves the image
	 * cache root and turns on debug logging when the manifest meta-data DEBUG_MODE is "1".
	 */
	private void common(final Context context) {

		mContext = context;

		new Thread(new Runnable() {

			@Override
			public void run() {
				String isGPS = ShareUtil.getInstance().getIsGPS(context);
				if (isGPS != null && "1".equals(isGPS))
					mIsGPSUse = true;
				if (mIsGPSUse) {
					TraceGPS.GetDeviceLocation(mContext, mDebug);
				}
			}
		}, "InfoThread").start();

		ApplicationInfo aInfo = null;

		try {
			// If this throws, CANONICAL_PATH stays empty and the meta-data lookup below is
			// skipped.
			CANONICAL_PATH = mContext.getFilesDir().getCanonicalPath();
			aInfo = mContext.getPackageManager().getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA);

		} catch (Exception e) {
			if (mDebug)
				MzLog.d("Publisher load fail : " + e.toString());

		}

		if (aInfo != null) {
			Object value = aInfo.metaData != null ? aInfo.metaData.get("DEBUG_MODE") : null;

			if (value != null) {

				if (value.toString().equals("1")) {
					mDebug = true;
				}

			}
		} else {
			if (mDebug)
				MzLog.d("Fail getPackageInfo ");
		}
		// This check runs on the calling thread right after the background thread is started, so
		// it reads whatever value mIsGPSUse holds at that moment.
		if (mIsGPSUse) {
			TraceGPS.GetDeviceLocation(mContext, mDebug);
		}

	}

	/**
	 * Returns the first banner's click_api when it has one. Otherwise it fires click_tracking_api
	 * in the background and returns landing_url. With no banner it returns "". The tag argument
	 * does not change the result.
	 */
	final String getClickTag(int tag) {
		String urlLink = "";
		if (adbean != null && adbean.getListBannerAD().size() > 0) {

			DataBannerAD adverInfo = adbean.getListBannerAD().get(0);

			if (adverInfo.getClick_api() != null
					&& adverInfo.getClick_api().length() > 0) {
				urlLink = adverInfo.getClick_api();
			} else {

				SendTrackkingToServer(adverInfo.getClick_tracking_api());
				urlLink = adverInfo.getLanding_url();
			}

		}
		return urlLink;
	}

	/**
	 * The key is the file name with every dot replaced, so "ad_01.png" becomes "ad_01_png".
	 * endTime is an epoch time in seconds and must parse as a long.
	 */
	private void SetPreference(String filename, String endTime) {

		String key = filename.replaceAll("[.]", "_");
		Long sEndTime = Long.parseLong(endTime);
		SharedPreferences prefs = mContext.getSharedPreferences(
				"Search_of_endtime", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putLong(key, sEndTime);

		editor.commit();

	}

	/**
	 * A stored 0 means no record, and the file is kept. Otherwise the seconds are turned into
	 * milliseconds and compared with the clock: a stored 100 becomes 100000 ms, which is already
	 * past, so the result is true and the file counts as expired.
	 */
	private boolean ImgDelAfterDateCheck(String filename) {

		String key = filename.replaceAll("[.]", "_");

		Long endTime = mContext.getSharedPreferences("Search_of_endtime", Context.MODE_PRIVATE)
				.getLong(key, 0);

		if (endTime == 0)
			return false;

		endTime = endTime * 1000;

		if (endTime < System.currentTimeMillis())
			return true;
		else
			return false;

	}

	/**
	 * With a non-empty ad_type and media type 0, the banner is shown in SDKWebView: its html
	 * through loadData, or its img_path as a URL. The image containers are hidden, 0 is reported
	 * and the impression is sent synchronously. Any other case, including an empty ad_type, falls
	 * through to decoding the cached image.
	 */
	final void RotationImage(int kind) {

		isErrorState = false;

		if (adbean != null) {
			if (adbean.getListBannerAD().size() > 0) {
				DataBannerAD listAd = adbean.getListBannerAD().get(0);
				if(adbean.getAd_type()!=null&&adbean.getAd_type().length()>0) {
					
					if(AdView.this.getMedia_type()==0) {
						
						if(mSdkWebView!=null)
						   mSdkWebView.setVisibility(View.VISIBLE);
						if(mrelayout1!=null)
						   mrelayout1.setVisibility(View.GONE);
				        if(mrelayout2!=null)
						   mrelayout2.setVisibility(View.GONE);
				        
				        // The web view is built only on the first web banner. Later banners reach
				        // it through RotationAnimationWebView, which calls changeURL.
				        if(mSdkWebView==null) {
				        	
				        	String html = listAd.getHtml();

							if (html != null && html.length() > 0) {
								
								mSdkWebView = new SDKWebView(mContext, listAd.getHtml(),false,listAd.getBg_color(),null);
							}
				        	else
			    				mSdkWebView = new SDKWebView(mContext,listAd.getImg_path(),true,listAd.getBg_color(),null);
											
							mSdkWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
							addView(mSdkWebView);
				        }
						
						chargeableBannerType(adbean);
						
						if(mrelayout1!=null)
						   mrelayout1.setVisibility(View.GONE);
				        if(mrelayout2!=null)
						   mrelayout2.setVisibility(View.GONE);
						
						
						RotationAnimationWebView();
						onFailedToReceive(0);
						rotationSuccessHandler.dispatchMessage(new Message());
						
						
						return;
						
					}
					else {
						chargeableBannerType(adbean);
						
						if(mSdkWebView!=null)
						   mSdkWebView.setVisibility(View.GONE);
						
				        if(mrelayout1!=null)
						   mrelayout1.setVisibility(View.VISIBLE);
				        if(mrelayout2!=null)
						   mrelayout2.setVisibility(View.VISIBLE);
					}
					
					
				}
				// Loads the cached file by img_name, so the image must already have been saved by
				// requestImageFileSave.
				imageLoadConnectionThread(listAd.getImg_name(), getMedia_type(), kind);
			}

		}

	}

	/**
	 * code_type "1" means an image shown from the cache. Any other value goes to the web view: "2"
	 * loads adm as markup, a non-empty html loads as markup, and anything else loads img_path as a
	 * URL. A code_type that is not numeric makes Integer.valueOf throw.
	 */
	final void RotationSSPImage(int kind, final DataNTSSP sspData, String fileName) {

		isErrorState = false;

		if (sspData.getCode_type() != null && sspData.getCode_type().length() > 0) {

			int requestCodeType = Integer.valueOf(sspData.getCode_type());

			if (1 == requestCodeType) {

				if (mSdkWebView != null)
					mSdkWebView.setVisibility(View.GONE);
				if (mrelayout1 != null)
					mrelayout1.setVisibility(View.VISIBLE);
				if (mrelayout2 != null)
					mrelayout2.setVisibility(View.VISIBLE);

				// fileName is the last URL segment chosen by requestSSPImageFileSave; it is empty
				// when no image was saved.
				imageLoadSSPConnectionThread(fileName, getMedia_type(), kind, sspData);

			} else {

				if (mSdkWebView != null)
					mSdkWebView.setVisibility(View.VISIBLE);
				if (mrelayout1 != null)
					mrelayout1.setVisibility(View.GONE);
				if (mrelayout2 != null)
					mrelayout2.setVisibility(View.GONE);

				if (mSdkWebView == null) {

					if (2 == requestCodeType) {
						mSdkWebView = new SDKWebView(mContext, sspData.getAdm(), false, sspData.getBg_color(),
								new OnSSPAdmListener() {

									@Override
									public void onSSpAdmState(SSPAdmState bannerState) {
										if (bannerState == SSPAdmState.VIEW) {
											Message msg = new Message();
											// The digit in front of the label only tells, in the
											// log, which branch built the listener; all four
											// branches report the same ssp_imp URL.
											msg.obj = "1"+"Ssp_imp";
											simpleServerapi(sspData.getSsp_imp(), msg);
										} else if (bannerState == SSPAdmState.CLICK) {
											requestSSPClick(sspData);
										}
									}
								});
					} else if (sspData.getHtml() != null && sspData.getHtml().length() > 0) {
						mSdkWebView = new SDKWebView(mContext, sspData.getHtml(), false, sspData.getBg_color(),
								new OnSSPAdmListener() {

									@Override
									public void onSSpAdmState(SSPAdmState bannerState) {
										if (bannerState == SSPAdmState.VIEW) {
											Message msg = new Message();
											msg.obj = "2"+"Ssp_imp";
											simpleServerapi(sspData.getSsp_imp(), msg);
										} else if (bannerState == SSPAdmState.CLICK) {
											requestSSPClick(sspData);
										}
									}
								});
					} else {
						mSdkWebView = new SDKWebView(mContext, sspData.getImg_path(), true, sspData.getBg_color(), null);
					}

					mSdkWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
					addView(mSdkWebView);

				} else if (2 == requestCodeType) {

					mSdkWebView.setOnSSPAdmListener(new OnSSPAdmListener() {

						@Override
						public void onSSpAdmState(SSPAdmState bannerState) {
							if (bannerState == SSPAdmState.VIEW) {
								Message msg = new Message();
								msg.obj = "3"+"Ssp_imp";
								simpleServerapi(sspData.getSsp_imp(), msg);
							} else if (bannerState == SSPAdmState.CLICK) {
								requestSSPClick(sspData);
							}
						}
					});
					mSdkWebView.changBackgroundColor(sspData.getBg_color());
					mSdkWebView.changeURL(sspData.getAdm(), false);

				} else if (sspData.getHtml() != null && sspData.getHtml().length() > 0) {

					mSdkWebView.setOnSSPAdmListener(new OnSSPAdmListener() {

						@Override
						public void onSSpAdmState(SSPAdmState bannerState) {
							if (bannerState == SSPAdmState.VIEW) {
								Message msg = new Message();
								msg.obj = "4"+"Ssp_imp";
								simpleServerapi(sspData.getSsp_imp(), msg);
							} else if (bannerState == SSPAdmState.CLICK) {
								requestSSPClick(sspData);
							}
						}
					});
					mSdkWebView.changBackgroundColor(sspData.getBg_color());
					mSdkWebView.changeURL(sspData.getHtml(), false);

				} else {

					// Plain image URLs get no listener, so neither a VIEW impression nor a CLICK
					// report is sent for them.
					mSdkWebView.setOnSSPAdmListener(null);
					mSdkWebView.changBackgroundColor(sspData.getBg_color());
					mSdkWebView.changeURL(sspData.getImg_path(), true);

				}

				if (mrelayout1 != null)
					mrelayout1.setVisibility(View.GONE);
				if (mrelayout2 != null)
					mrelayout2.setVisibility(View.GONE);

				onFailedToReceive(0);

				// For web types this message does nothing in rotationSuccessSSPHandler, whose
				// code_type check lets only "1" through.
				Message msg = new Message();
				msg.obj = sspData;
				rotationSuccessSSPHandler.sendMessage(msg);
			}
		}

	}

	/**
	 * Takes the top-left pixel of bm and scales it to w by h, giving a drawable of that one
	 * colour. bm must be at least 1x1, or Bitmap.createBitmap throws.
	 */
	public Drawable getBackStrech(Bitmap bm, int w, int h) {
		Drawable d = null;
		if (bm != null) {
			Bitmap oneDot = Bitmap.createBitmap(bm, 0, 0, 1, 1);
			oneDot = Bitmap.createScaledBitmap(oneDot, w, h, true);
			oneDot.getWidth();
			oneDot.getHeight();
			d = new BitmapDrawable(getContext().getResources(), oneDot);
		}
		return d;
	}

	/**
	 * Uses the top-left pixel of bm as a one-pixel BitmapDrawable, which the framework stretches
	 * over the whole view.
	 */
	public void setBackGround(Bitmap bm) {

		if (bm != null) {

			Bitmap dot = Bitmap.createBitmap(bm, 0, 0, 1, 1);
			Drawable d = new BitmapDrawable(getContext().getResources(), dot);
			setBackground(d);

		}

	}

	/**
	 * Turns the view around its vertical axis from edge-on to flat in 500 ms at a linear rate. The
	 * pre- and post-translate move the camera's pivot from the origin to the view's centre.
	 */
	class CameraAnim extends Animation {

		private Camera mCamera;
		float cx, cy;

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			mCamera = new Camera();

			this.cx = width / 2;
			this.cy = height / 2;
			this.setDuration(500);
			this.setInterpolator(new LinearInterpolator());
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {

			final float xCenter = cx;
			final float yCenter = cy;
			final Camera camera = mCamera;
			final Matrix matrix = t.getMatrix();
			camera.save();
			
			
			// At interpolatedTime 0 the angle is -90 (edge-on), at 0.5 it is -45, and at 1 it is 0
			// (flat).
			camera.rotateY(-90 + (90 * interpolatedTime));
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-xCenter, -yCenter);
			matrix.postTranslate(xCenter, yCenter);
		}
	}

	/**
	 * Holds a WebView inside the root layout at a fixed height from getSDKHeight. The WebView is
	 * built on the application context. It loads either a URL or markup, depending on bLinkType.
	 */
	class SDKWebView extends RelativeLayout {

		private OnSSPAdmListener onSSPAdmListener;
		private WebView mWebView = null;
		Context mContext = null;
		int PAGE_LOAD_PROGRESS = 0;
		public boolean bGotolinkType = true;
		public boolean bLinkType = true;
		RelativeLayout root;

		public SDKWebView(Context context, String textdata, boolean linkType,
				String bgColor, OnSSPAdmListener onSSPAdmListener) {
			super(context);

			bLinkType = linkType;
			mContext = context;
			setOnSSPAdmListener(onSSPAdmListener);

			mWebView = new WebView(mContext.getApplicationContext());
			root = new RelativeLayout(mContext);

			// With a 320 dpi screen: 320 / 160 * 50 = 100 px.
			int sdkHeight = getSDKHeight();

			RelativeLayout.LayoutParams srcParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, sdkHeight);
			root.setLayoutParams(srcParams);
			if (mWebView != null) {
				try {
					// An unparseable colour makes Color.parseColor throw; the empty catch then
					// leaves the default backgrounds unchanged.
					if (bgColor != null && bgColor.length() > 0) {
						mWebView.setBackgroundColor(Color.parseColor(bgColor));
						root.setBackgroundColor(Color.parseColor(bgColor));
					} else {
						mWebView.setBackgroundColor(Color
								.parseColor(AdView.this.initColor));

						root.setBackgroundColor(Color
								.parseColor(AdView.this.initColor));
					}
				} catch (Exception e) {
				}

				mWebView.clearCache(true);
				mWebView.setLayoutParams(srcParams);
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.setHorizontalScrollBarEnabled(false);
				mWebView.setVerticalScrollBarEnabled(false);
				mWebView.getSettings().setLoadsImagesAutomatically(true);
				mWebView.getSettings().setCacheMode(
						WebSettings.LOAD_NO_CACHE);

				mWebView.getSettings().setRenderPriority(
						WebSettings.RenderPriority.HIGH);

				// SINGLE_COLUMN layout is applied on every device except those whose model string
				// contains "SHW-M250".
				if (!ShareUtil.getInstance().getModel()
						.contains("SHW-M250")) {
					mWebView.getSettings().setLayoutAlgorithm(
							WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 싱글칼럼으로 브라우저에 적용
															// : 비율
															// 안 깨짐
				}

				setFocusable(false);// 웹뷰 포커싱 이동 못하게

				mWebView.requestFocus(View.FOCUS_DOWN);
				// On a touch release it reports CLICK unless point-locker mode or the error state
				// is on. It returns false, so the WebView still handles the touch itself.
				mWebView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_UP:
							if (!isOtherType() && getOnSSPAdmListener() != null) {
								getOnSSPAdmListener().onSSpAdmState(SSPAdmState.CLICK);
							}
							break;
						}
						return false;
					}
				});

				// VIEW fires as soon as loading starts, before the page has finished.
				if (getOnSSPAdmListener() != null) {
					getOnSSPAdmListener().onSSpAdmState(SSPAdmState.VIEW);
				}
				MzLog.e("SDKWebView: SSPAdmState.VIEW");
				// Markup is first encoded as UTF-8 bytes and then as Base64, so non-ASCII text
				// survives loadData. If the encoding fails, the service stops and -900 is
				// reported.
				if (linkType) {

					mWebView.loadUrl(textdata);

				} else {
					try {
						mWebView.loadData(Base64.encodeToString(
								textdata.getBytes("UTF-8"), Base64.DEFAULT),
								"text/html; charset=utf-8", "base64");

					} catch (Exception e) {
						StopService();
						onFailedToReceive(-900);

					}
				}

				mWebView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int progress) {
						PAGE_LOAD_PROGRESS = progress;

					}
				});
				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						if (mDebug) {
							MzLog.d("url : " + url);
						}

						return false;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						if (mDebug) {
							MzLog.d("current progress : " + PAGE_LOAD_PROGRESS
									+ " current url = " + url);
						}

					}

				});

				root.addView(mWebView);

				addView(root);
			}

		}

		/**
		 * For a house banner, the background comes from the first banner's bg_color, which means
		 * adbean must be non-null whenever currentSSPData is null. A null or empty seturl loads
		 * nothing and fires no VIEW. Before each load the history and cache are cleared.
		 */
		public void changeURL(String seturl, boolean linkType) {
			bLinkType = linkType;

			// An SSP ad keeps the colour set by changBackgroundColor.
			if (currentSSPData == null && adbean.getListBannerAD().size() > 0) {
				DataBannerAD listAd = adbean.getListBannerAD().get(0);

				String bgColor = listAd.getBg_color();
				try {
					if (bgColor != null && bgColor.length() > 0) {
						mWebView.setBackgroundColor(Color
								.parseColor(bgColor));
						root.setBackgroundColor(Color.parseColor(bgColor));

					} else {
						mWebView.setBackgroundColor(Color
								.parseColor(AdView.this.initColor));

						root.setBackgroundColor(Color
								.parseColor(AdView.this.initColor));

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (seturl != null && seturl.length() > 0 && mWebView != null) {
				destroyItem();

				if (getOnSSPAdmListener() != null) {
					getOnSSPAdmListener().onSSpAdmState(SSPAdmState.VIEW);
				}
				MzLog.e("changeURL: SSPAdmState.VIEW");
				if (linkType) {

					try {
						mWebView.loadUrl(seturl);
					} catch (Exception e) {
						StopService();
						onFailedToReceive(-900);
					}
				} else {

					try {

						String encoded = Base64.encodeToString(
								seturl.getBytes("UTF-8"), Base64.DEFAULT);

						mWebView.loadData(encoded, "text/html; charset=utf-8",
								"base64");
					} catch (Exception e) {

						StopService();
						onFailedToReceive(-900);

					}
				}
			}
		}

		/**
		 * Runs before every content change. Errors are only printed, so loading goes ahead anyway.
		 */
		public void destroyItem() {
			try {
				mWebView.clearHistory();
				mWebView.clearCache(true);
				mWebView.freeMemory();
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();

			}

		}

		public void setBackImage(Drawable bitmap) {
			mWebView.setBackground(bitmap);
		}

		/**
		 * Same colour rule as the constructor. An empty value falls back to initColor, which is
		 * fully transparent, and an unparseable value is ignored.
		 */
		public void changBackgroundColor(String bgColor) {
			try {
				if (bgColor != null && bgColor.length() > 0) {
					mWebView.setBackgroundColor(Color.parseColor(bgColor));
					root.setBackgroundColor(Color.parseColor(bgColor));

				} else {
					mWebView.setBackgroundColor(Color
							.parseColor(AdView.this.initColor));

					root.setBackgroundColor(Color
							.parseColor(AdView.this.initColor));
				}
			} catch (Exception e) {
			}

		}

		public OnSSPAdmListener getOnSSPAdmListener() {
			return onSSPAdmListener;
		}

		public void setOnSSPAdmListener(OnSSPAdmListener onSSPAdmListener) {
			this.onSSPAdmListener = onSSPAdmListener;
		}

		/**
		 * While this is true the web view sends no CLICK reports.
		 */
		public boolean isOtherType() {
			return bPtLockeMode || isErrorState;

		}

	}

	/**
	 * Builds its content into rootLayout (image1): the ad image, then a row with an optional 60 dp
	 * icon and two text lines, then a 35 dp button in the bottom-right corner. rootLayout is then
	 * added as this view's only child, so it must not already have a parent.
	 */
	class SDKView extends RelativeLayout {

		private TextView text_top = null;
		private TextView text_bottom = null;
		ImageView sdk_image = null;
		private ImageView icon_image = null;

		private ImageView btn_image = null;

		private LinearLayout layout_linearbase = null;
		private RelativeLayout layout_base = null;
		private LinearLayout icon_layout = null;

		public SDKView(Context context, Drawable sdkDrawable,
				RelativeLayout rootLayout, Drawable iconDrawable,
				String toptext, String bottomtext, int line, int time,
				String color_code) {
			super(context);

			// Normalises the text colour: "FF0000" becomes "#FF0000", a value that already has "#"
			// is kept, and an empty or unparseable value becomes white.
			String text_color = color_code;
			if (text_color != null && text_color.length() > 0) {
				if (text_color.indexOf("#") != -1) {

					text_color = color_code;

				} else {
					text_color = "#" + color_code;
				}
			} else {
				text_color = "#FFFFFF";
			}

			try {
				Color.parseColor(text_color);
			} catch (Exception e) {
				text_color = "#FFFFFF";
			}
			layout_base = rootLayout;

			sdk_image = new ImageView(mContext);

			sdk_image.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.MATCH_PARENT));

			sdk_image.setImageDrawable(sdkDrawable);

			LinearLayout.LayoutParams srcParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			layout_linearbase = new LinearLayout(mContext);

			layout_linearbase.setLayoutParams(srcParams);

			icon_layout = new LinearLayout(mContext);

			icon_image = new ImageView(mContext);

			LinearLayout.LayoutParams iconParams = null;
			if (iconDrawable != null) {

				// The icon must be a BitmapDrawable, or this cast throws.
				Bitmap bitmap = ((BitmapDrawable) iconDrawable).getBitmap();

				if (bitmap != null) {
					bitmap.getWidth();
					bitmap.getHeight();

					int widP = DisplayUtil.pixelFromDP(mContext, 60);
					int heiP = DisplayUtil.pixelFromDP(mContext, 60);

					iconParams = new LinearLayout.LayoutParams(widP, heiP);

					iconParams.setMargins(5, 3, 3, 3);
					icon_layout.setLayoutParams(iconParams);

					icon_image.setMinimumHeight(heiP);
					icon_image.setMinimumWidth(widP);

				}

			} else {
				iconParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				iconParams.setMargins(5, 3, 3, 3);
			}

			icon_layout.setLayoutParams(iconParams);

			icon_image.setBackgroundDrawable(iconDrawable);

			icon_layout.setGravity(Gravity.CENTER_VERTICAL);
			icon_layout.addView(icon_image);

			LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			txtParams.setMargins(10, 0, 0, 0);

			LinearLayout textlinear = new LinearLayout(mContext);
			textlinear.setLayoutParams(txtParams);
			textlinear.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);

			topParams.weight = 1f;

			text_top = new TextView(mContext);
			text_top.setText(toptext);
			text_top.setTextSize(16);
			text_top.setLayoutParams(topParams);
			text_top.setGravity(Gravity.BOTTOM);
			text_top.setTextColor(Color.parseColor(text_color));

			text_top.setPaintFlags(text_top.getPaintFlags()
					| Paint.FAKE_BOLD_TEXT_FLAG);

			text_bottom = new TextView(mContext);
			text_bottom.setText(bottomtext);
			text_bottom.setTextSize(16);
			text_bottom.setLayoutParams(topParams);
			text_bottom.setGravity(Gravity.TOP);

			text_bottom.setTextColor(Color.parseColor(text_color));

			textlinear.addView(text_top);
			textlinear.addView(text_bottom);

			layout_linearbase.addView(icon_layout);
			layout_linearbase.addView(textlinear);

			layout_linearbase.setGravity(Gravity.CENTER_VERTICAL);

			layout_base.addView(sdk_image);
			layout_base.addView(layout_linearbase);

			int btnw = DisplayUtil.pixelFromDP(mContext, 35);
			int btnh = DisplayUtil.pixelFromDP(mContext, 35);

			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
					btnw, btnh);
			imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			btn_image = new ImageView(mContext);
			btn_image.setLayoutParams(imageParams);
			btn_image.setImageDrawable(getButtonImage(ADBANNERICONSTYLE));
			btn_image.setId(6666);
			// Clicks are ignored while the button animation runs (isButtonAnim). Otherwise a click
			// opens the house landing through requestTouch.
			btn_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isButtonAnim) {
						requestTouch();

					}
				}
			});

			isButtonAnim = false;

			// The button is added only when bExitLogo is true. It starts invisible, and setIconX
			// sets its final visibility once layout is known.
			if (bExitLogo)
				layout_base.addView(btn_image);
			addView(layout_base);
			btn_image.setVisibility(View.INVISIBLE);

			if (iconDrawable == null) {
				icon_layout.setVisibility(View.GONE);
			}
		}

		/**
		 * measure(0, 0) asks for the image's natural size. The ratio scales that size to the
		 * laid-out height, and the drawn image is centred, so the button sits 5 px inside its
		 * right edge. Example: a 720 px wide view showing a 640x100 image at height 100 gives
		 * ratio 1, realwidth 640, clearimagex 40, and with a 70 px button, 40 + 640 - 70 - 5 =
		 * 605. A result outside the view falls back to its right edge.
		 */
		final void setIconX() {
			if (sdk_image == null || btn_image == null) {
				return;
			}

			sdk_image.measure(0, 0);

			double ratio = sdk_image.getHeight()
					/ (double) sdk_image.getMeasuredHeight();

			int realwidth = (int) (ratio * sdk_image.getMeasuredWidth());

			int clearimagex = (sdk_image.getWidth() - realwidth) / 2;
			int buttonwidth = btn_image.getWidth();

			int buttonX = clearimagex + realwidth - buttonwidth - 5;

			if (buttonX <= 0 || buttonX >= sdk_image.getWidth()) {

				buttonX = sdk_image.getWidth() - btn_image.getWidth();

			}

			btn_image.setX(buttonX);

			if(CURRENTSSP.endsWith("y")) {
				
				btn_image.setVisibility(GONE);
				
			} else {
				
				btn_image.setVisibility(VISIBLE);
				
			}
            
		}

		/**
		 * A null drawable hides the icon row. An empty bottom text hides the second line and
		 * centres the first one vertically.
		 */
		public void setChangeType(Drawable drawable, String topText, String bottomText) {

			if (drawable == null) {
				icon_layout.setVisibility(View.GONE);
			} else {

				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

				if (bitmap != null) {
					bitmap.getWidth();
					bitmap.getHeight();

					int widP = DisplayUtil.pixelFromDP(mContext, 60);
					int heiP = DisplayUtil.pixelFromDP(mContext, 60);

					LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
							widP, heiP);

					iconParams.setMargins(5, 3, 3, 3);
					icon_layout.setLayoutParams(iconParams);

					icon_image.setMinimumHeight(heiP);
					icon_image.setMinimumWidth(widP);

				}

				icon_image.setBackgroundDrawable(drawable);
				icon_layout.setVisibility(View.VISIBLE);

			}

			text_top.setText(topText);

			if (bottomText != null && bottomText.length() > 0) {
				text_top.setGravity(Gravity.BOTTOM);
				text_bottom.setText(bottomText);
				text_bottom.setVisibility(View.VISIBLE);

			} else {

				text_top.setGravity(Gravity.CENTER_VERTICAL);
				text_bottom.setVisibility(View.GONE);

			}

		}

		/**
		 * Positions the button only after the next layout pass, when the new image's sizes are
		 * known. The listener removes itself, so each call positions the button once.
		 */
		public void setSDKImageDraw(Drawable d) {
			if (sdk_image != null) {

				sdk_image.setImageDrawable(d);

				sdk_image.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {

								sdk_image.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);

								setIconX();

							}
						});
			}
		}

		/**
		 * With the external handler enabled, the click URL goes to AdLinkListener along with
		 * outLinkTag. Otherwise a background thread resolves the URL, which may fire click
		 * tracking, and opens it with ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK lets the start work from
		 * a context that is not an Activity. An empty URL opens nothing.
		 */
		final void requestTouch() {

			isLandingGo = true;

			if (isUseOutClickAction()) { // 외부 인터셉트 링크 처리일때
				if (AdView.this.getAdLinkListener() != null) {
					AdView.this.getAdLinkListener().onClickUrl(outLinkTag,
							getClickTag(1));
				}
			} else {

				new Thread(new Runnable() {

					@Override
					public void run() {
						String url = getClickTag(1);
						if (url != null && url.length() > 0) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}

					}

				}, "TouchThread").start();

			}

		}

		/**
		 * Does nothing without a landing URL. Otherwise it sends the SSP click report
		 * (deduplicated in requestSSPClick), then the DSP click if one is set, and then opens the
		 * landing page the same way requestTouch does.
		 */
		final void sspLanding() {
			if (AdView.this.currentSSPData == null || AdView.this.currentSSPData.getLanding_url()==null || "".equals( AdView.this.currentSSPData.getLanding_url())) {
				return;
			}
			isLandingGo = true;

			AdView.this.requestSSPClick(AdView.this.currentSSPData);

			if (AdView.this.currentSSPData.getDsp_click() != null&&!"".equals( AdView.this.currentSSPData.getDsp_click())) {

				Message msg = new Message();
				msg.obj = "Dsp_click";
				AdView.this.simpleServerapi(
						AdView.this.currentSSPData.getDsp_click(), msg);

			}

			if (isUseOutClickAction()) { // 외부 인터셉트 링크 처리일때
				if (AdView.this.getAdLinkListener() != null && AdView.this.currentSSPData != null) {
					AdView.this.getAdLinkListener().onClickUrl(outLinkTag,
							AdView.this.currentSSPData.getLanding_url());
				}
			} else {

				new Thread(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(AdView.this.currentSSPData.getLanding_url()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);

					}

				}, "TouchThread").start();

			}

		}

		/**
		 * Recycles the view's bitmaps and AdView's shared bitmaps. A recycled bitmap cannot be
		 * drawn again, so call this only when the view will not be shown any more.
		 */
		public void finalizeSDKView() {
			if (rotationImgBitmap != null) {
				rotationImgBitmap.recycle();
				rotationImgBitmap = null;
			}
			recycleBitmap(sdk_image);
			if (bitmap != null) {
				bitmap.recycle();
			}
			recycleBitmap(icon_image);
			recycleBitmap(btn_image);

		}

		/**
		 * Returns true to take the whole gesture so the ACTION_UP arrives here. In point-locker
		 * mode it returns false and leaves the touch to the parent. A release in the error state,
		 * or while offline, opens nothing.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {

			if(bPtLockeMode) { //pointlock 일 경우
				return false;
			}
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:

				if(!isErrorState)
				{
					if (MZUtils.isOnline(mContext))
					MZBtnUtils.setDelayClick(new Callable<Boolean>()
					{
						public Boolean call()
						{
							if (currentSSPData != null) {
								sspLanding();
							} else {
								requestTouch();
							}
							return true;
						}
					});
				}

				break;

			case MotionEvent.ACTION_DOWN:
				break;
			}

			return true;
		}

		/**
		 * FillAfter keeps the button at its end state. isButtonAnim is true while the animation
		 * runs, which blocks button clicks.
		 */
		public void setAnimated(Animation animat) {

			animat.setFillAfter(true);
			animat.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					isButtonAnim = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					isButtonAnim = false;
				}
			});

			if (btn_image != null) {
				btn_image.startAnimation(animat);
			}

		}

		/**
		 * mLocationType 1 aligns the image left, 2 aligns it right, and 0 or any other value
		 * centres it horizontally.
		 */
		public void setBaseLayoutParm(int image_with, int image_height) {

			isButtonAnim = false;
			sdk_image.setLayoutParams(new RelativeLayout.LayoutParams(
					image_with, image_height));
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
					image_with, image_height);

			if (mLocationType == 0) {
				imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			} else if (mLocationType == 1) { // left
				imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else if (mLocationType == 2) {

				imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			} else {
				imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
			layout_base.setLayoutParams(imageParams);

		}

	}

	/**
	 * Stores the three codes and runs init("java"). Calling it again builds new image containers
	 * and a new mRunnable.
	 */
	public void setAdViewCode(String a_publisher, String a_media,
			String a_section) {

		this.a_publisher = a_publisher;
		this.a_media = a_media;
		this.a_section = a_section;

		init("java");

	}

	/**
	 * Attributes are looked up by name through ParcelHelper. Missing ones give stretch 1, location
	 * 0 and media type 0, and TypedArray.getString gives null for a missing code. init runs only
	 * when attrs is non-null.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);

		common(context);

		parcel = new ParcelHelper("", mContext);

		if (attrs != null) {
			TypedArray arr = getContext().obtainStyledAttributes(attrs,
					parcel.getStyleableArray("com_dorretec_android_view_AdView"),
					0, 0);
			nBackStrech = arr.getInt(parcel.getStyleableId(
					"com_dorretec_android_view_AdView", "backgroundStretch"), 1);
			mLocationType = arr.getInt(parcel.getStyleableId(
					"com_dorretec_android_view_AdView", "locationType"), 0);
			a_publisher = arr.getString(parcel.getStyleableId(
					"com_dorretec_android_view_AdView", "publisherCode"));
			a_media = arr.getString(parcel.getStyleableId(
					"com_dorretec_android_view_AdView", "mediaCode"));
			a_section = arr.getString(parcel.getStyleableId(
					"com_dorretec_android_view_AdView", "sectionCode"));
			media_type = arr.getInt(parcel.getStyleableId(
					"com_dorretec_android_view_AdView", "mediaType"), 0);
			init("html");
			arr.recycle();

		} else {
			MzLog.d("attrs is null");
		}

	}

	public void EndOperator() {

		// A null adbean reports nothing to the listener.
		if (adbean != null) {

			String error_code = adbean.getError_code();

			// A null or empty error code counts as failure and reports -200, like a network
			// failure.
			if (error_code != null && error_code.length() > 0) {

				if (adbean.getError_code().equalsIgnoreCase("0")) {

					// Error code "0" means the banner request succeeded. SSP is used only when
					// use_ssp is "1" and ad_type is "4"; otherwise the plain banner path runs.
					// Codes "1" to "5" map to -300 to -700.
					if ("1".equals(adbean.getUse_ssp()) && "4".equals(adbean.getAd_type())) {
						SendMsghandler.post(updateResults);
					} else {
						requestNotSSp();
					}

				} else if (error_code.equalsIgnoreCase("5") && "1".equals(adbean.getUse_ssp())) {

					SendMsghandler.post(updateResults);

				} else {

					if (error_code.equalsIgnoreCase("1")) {
						onFailedToReceive(-300);
					} else if (error_code.equalsIgnoreCase("2")) {
						onFailedToReceive(-400);
					} else if (error_code.equalsIgnoreCase("3")) {
						onFailedToReceive(-500);
					} else if (error_code.equalsIgnoreCase("4")) {
						onFailedToReceive(-600);
					} else if (error_code.equalsIgnoreCase("5")) {
						onFailedToReceive(-700);
					}

					// Any other non-zero error code also stops the periodic refresh.
					if (mHandler != null) {
						mHandler.removeCallbacks(getmRunnable());
					}
				}
			} else {
				onFailedToReceive(-200);
			}
		}

	}

	/**
	 * Every outcome goes through here, including success: 0 means shown, -100 no network, -200
	 * failed request, -300 to -700 server error codes "1" to "5", -900 web content failure, and
	 * -1000 a first request refused by the interval check. Without a listener the code is only
	 * logged.
	 */
	final void onFailedToReceive(int errorCode) {
		if (mAdListner != null) {
			mAdListner.onFailedToReceive(this, errorCode);
		} else {
			MzLog.d("mAdListner is null");
		}
	}

	/**
	 * Recycles the image's bitmap and detaches the drawable's callback so the drawable no longer
	 * refers to the view.
	 */
	private static void recycleBitmap(ImageView iv) {
		if (iv != null) {
			Drawable d = iv.getDrawable();
			if (d != null) {
				if (d instanceof BitmapDrawable) {
					Bitmap b = ((BitmapDrawable) d).getBitmap();
					if (b != null) {
						b.recycle();
					}
				}
				d.setCallback(null);
			}
		}
	}

	/**
	 * Both branches schedule mRunnable 100 ms later after removing any pending copy. The only
	 * difference is that a missing "ad_id" preference first triggers getAdvertisingId. When this
	 * is called on the view's thread, the flags below are set before the runnable can run.
	 */
	public void StartService() {

		if (new AdPreferences(mContext).exist("ad_id")) {

			if (mHandler != null) {
				mHandler.removeCallbacks(mRunnable);
				mHandler.postDelayed(mRunnable, 100);
			}

			if (mDebug)
				MzLog.d("StartService() mHandler : " + mHandler);

		} else {

			ShareUtil.getInstance().getAdvertisingId(mContext);

			if (mHandler != null) {
				mHandler.removeCallbacks(mRunnable);
				mHandler.postDelayed(mRunnable, 100);
			}

			if (mDebug)
				MzLog.d("StartService() mHandler : " + mHandler);

		}

		isLandingGo = false;
		reload = true;
		isFirst = true;

	}

	/**
	 * Cancels the request held in nt unless a landing page was just opened. It also drops the
	 * pending refresh and stops location tracking when GPS is in use. With reload false, a later
	 * SendRequest sends nothing.
	 */
	public void StopService() {

		if (!isLandingGo && nt != null) {
			nt.cancel(true);
		}

		if (mHandler != null) {
			mHandler.removeCallbacks(getmRunnable());
			if (mIsGPSUse) {
				TraceGPS.GpsTraceStop();
			}
		}

		isLandingGo = false;
		reload = false;

	}

	/**
	 * Stores the default display's size in pixels.
	 */
	public void GetDisplayInfo() {

		Display display = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		m_displayWith = display.getWidth();
		m_displayHeight = display.getHeight();

	}

	/**
	 * Creates new image containers and the refresh runnable. When run, it picks the image-banner
	 * URL for media type 1 and the other URL for any other type, waits for the advertising id and
	 * the code setup, and then calls SendRequest. When offline it reports -100 and cancels the
	 * refresh. With finNetWork false it does nothing.
	 */
	public void Initalize(boolean finNetWork, final String code_type) {

		mfinNetWork = finNetWork;

		image1 = new RelativeLayout(mContext);
		image2 = new RelativeLayout(mContext);

		mRunnable = new Runnable() {

			@Override
			public void run() {

				try {

					if (mfinNetWork) {
						if (MZUtils.isOnline(mContext)) {
							if (media_type == 1)
								URL_TAG = UrlManager.getInstance().urlImgBanner(mContext);
							else
								URL_TAG = UrlManager.getInstance().urlReachBanner(mContext);

							ShareUtil.getInstance().getMemory();

							ShareUtil.getInstance().getAdvertisingIdForResult(new Handler(), getContext(), new ShareUtil.OnAdvertisingIdListener() {

								@Override
								public void onAdvertisingId(String advertingId) {

									ShareUtil.getInstance().setAdViewCode(mContext, a_publisher, a_media, a_section, ShareUtil.AdViewType.BANNER, media_type, code_type, new ShareUtil.AdViewCodeCompleteListener() {

										@Override
										public void AdViewCodeComplete(final boolean success) {
											// Stores the interval check in adInterval, then sends
											// the request whether or not it passed; SendRequest
											// refuses the first request after a start with -1000.
											adInterval = success;
											SendRequest(URL_TAG, code_type);
										}
									});

								}
							});
						} else {
							onFailedToReceive(-100);
							if (mHandler != null)
								mHandler.removeCallbacks(mRunnable);
						}
					}

				} finally {

					if (mDebug) {
						MzLog.e("Network is stable : " + mfinNetWork);
					}

				}

			}
		};

	}

	/**
	 * Media type 0 goes straight to RotationImage through requestHTML. Other types download the
	 * first banner's image first; a banner with an empty img_path shows nothing and reports
	 * nothing.
	 */
	final void requestNotSSp() {

		if (getMedia_type() == 0) {
			
			requestHTML();
		
		
		} else if (adbean.getListBannerAD().size() > 0) {
			DataBannerAD listAd  = adbean.getListBannerAD().get(0);				
			if(listAd.getImg_path()!=null&&listAd.getImg_path().length()>0) {
				requestImageFileSave(listAd);
			}
		}

	
		CURRENTSSP = "n";


	}

	/**
	 * force is true here, so ImageFileSave saves the image whatever the media type.
	 */
	private void requestSSPImageFileSave(final DataNTSSP sspData) {

		if (sspData == null) {
			return;
		}

		if (ShareUtil.getInstance().stringCheck(
				sspData.getImg_path())) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					String imgPath = sspData.getImg_path();
					// the image is cached under the last segment of its url
					String fileName = imgPath.substring(imgPath.lastIndexOf("/") + 1);

					ImageFileSave(imgPath, fileName, true);
					endSSPOperator(sspData, fileName);

				}
			}).start();

		}

	}

	/**
	 * Sends an SSP click at most once in two ways: per data object through chk_ssp_click, and
	 * across instances through SAVEREQUESTKEY, which is compared with the i_request_key query
	 * parameter of the click URL. Both are recorded only on success, so a failed click report is
	 * sent again on the next touch.
	 */
	final void requestSSPClick(final DataNTSSP sspData) {

		if (sspData == null) {
			return;

		}

		if (sspData.getSsp_click() != null && !"".equals(sspData.getSsp_click())) {

			if(!DataNTSSP.SSPCLICK.YES.equals(sspData.getChk_ssp_click())) { // ssp 클릭 보냈으면 안 보냄
				
			Uri clickUri = Uri.parse(sspData.getSsp_click());
			final String request_key = clickUri.getQueryParameter("i_request_key");

			MzLog.d("SAVEREQUESTKEY -->" + SAVEREQUESTKEY + " : request");
			MzLog.d("request_key -->" + request_key + " : request");

			if (!SAVEREQUESTKEY.equals(request_key)) {

				MzLog.d("sendapi -->" + sspData.getSsp_click() + " : request");

				nt = new Nt(getContext(), new Handler(), false,
						false);
				nt.setProgressbarListener(progressbarListener);
				RequestSimple request = new RequestSimple(getContext(),
						sspData.getSsp_click(), null);
				request.setConnectionListener(new OnConnectionListener() {

					@Override
					public void onConnection(Context context, RequestNTCommon.CONNECTION state, RequestNTCommon net, Message msg) {

						if (state == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
							MzLog.d("sendapi -->" + sspData.getSsp_click() + " : success");
							SAVEREQUESTKEY = request_key;
							sspData.setChk_ssp_click(DataNTSSP.SSPCLICK.YES);
						} else {
							if (mDebug)
								MzLog.d("ssp click fail : " + state);
						}

					}

					@Override
					public void onInternetNotSupport(Context context, RequestNTCommon net, Message msg) {
						MzLog.d("sendapi -->" + sspData.getSsp_click() + " : onInternetNotSupport");
					}
				});

				nt.execute(request);

			}

			}

		} else {
			
			MzLog.d("sendapi -->" + sspData.getSsp_click() + " : 이미 보냈음 안보냄");
			
		}

	}

	/**
	 * The SSP URL is built from the same user fields plus the code type that init stored. No
	 * network reports -100. An exception while building the request falls back to the house
	 * banner.
	 */
	final void requestUseSSp() {

		nt = new Nt(getContext(), new Handler(), true, false);
		nt.setProgressbarListener(progressbarListener);

		try {
			RequestNTCommon request = new RequestSSP(getContext(),
					UrlManager.getInstance().urlSSP(getContext()) + (new ParamManager(getContext())).getParamSSP(mUserAge, mUserMail,
					mUserAccount, mUserGender, a_publisher, a_media, a_section,
					media_type + "", codeType), null);
			request.setConnectionListener(new OnConnectionListener() {

				@Override
				public void onConnection(Context context, RequestNTCommon.CONNECTION state, RequestNTCommon net, Message msg) {

					// SSP data with error code "0" wins. A failed request, another error code or a
					// parse error falls back to the house banner through requestNotSSp, unless the
					// banner itself asked for SSP with code "5", which reports -700.
					if (state == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {

						try {

							DataNTSSP sspData = (DataNTSSP) net.getResult();

							if (sspData.getError_code().equalsIgnoreCase("0")) {
								requestDetailSSP(sspData);
								return;
							}

						} catch (Exception e) {

							if (mDebug)
								MzLog.d("requestUseSSp(): " + e.toString());

						}

					}

					// adbean's error code "5" means the banner request came back without a house
					// ad, so there is nothing to fall back to.
					if (adbean.getError_code().equalsIgnoreCase("5")) {
						onFailedToReceive(-700);
					} else {
						requestNotSSp();
					}

				}

				@Override
				public void onInternetNotSupport(Context context, RequestNTCommon net, Message msg) {
					onFailedToReceive(-100);
				}
			});

			nt.execute(request);
		} catch (Exception e) {
			requestNotSSp();
			e.printStackTrace();
		}

	}

	/**
	 * rotatetime is set to "0" so that SetRotateTimer cancels the refresh while an SSP ad is
	 * shown. A non-numeric code_type throws before this, and the caller's catch then falls back to
	 * requestNotSSp. An image type without img_path shows nothing.
	 */
	final boolean requestDetailSSP(DataNTSSP sspData) {

		int requestCodeType = Integer.valueOf(sspData.getCode_type());

		adbean.setRotatetime("0");

		if (1 == requestCodeType) { // 이미지 한번 저장 로직 있음.

			if (sspData.getImg_path() != null
					&& !"".equals(sspData.getImg_path())) {
				requestSSPImageFileSave(sspData); // 로컬 디렉토리 이미지 생성 로직
			}

		} else { // 이미지 저장로직 없음

			endSSPOperator(sspData, "");

		}

		// These are assigned before any display runs, because display is posted to SendMsghandler
		// or follows a background download.
		currentSSPData = sspData;
		AdView.CURRENTSSP = "y";

		return true;
	}

	/**
	 * May be called from the download thread, so it posts RotationSSPImage back to SendMsghandler.
	 */
	public void endSSPOperator(final DataNTSSP sspData, final String fileName) {
		SendMsghandler.post(new Runnable() {

			@Override
			public void run() {
				RotationSSPImage(nFileIdx, sspData, fileName);
			}
		});
	}

	/**
	 * Sends the first banner's impression_api. The result is only logged, and adbean must be
	 * non-null.
	 */
	final void SendImpsToServer() {

		if (adbean.getListBannerAD().size() > 0) {

			final DataBannerAD listAd = adbean.getListBannerAD().get(0);

			MzLog.i("sendapi --> " + listAd.getImpression_api() + "2");

			RequestSimple request = new RequestSimple(getContext(),
					listAd.getImpression_api(), null);
			request.setConnectionListener(new OnConnectionListener() {

				@Override
				public void onConnection(Context context, RequestNTCommon.CONNECTION state, RequestNTCommon net, Message msg) {
					if (state == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
						MzLog.d("sendapi --> " + listAd.getImpression_api() + " 뷰 리포트 전송 성공");
					} else {
						MzLog.d("sendapi --> " + listAd.getImpression_api() + " 뷰 리포트 전송 실패");
					}
				}

				@Override
				public void onInternetNotSupport(Context context, RequestNTCommon net, Message msg) {
				}
			});

			nt = new Nt(getContext(),
					new Handler(), false, false);
			nt.setProgressbarListener(progressbarListener);

			nt.execute(request);
		}

	}

	/**
	 * The background thread only logs the markup; RotationImage then runs on postHandler's thread.
	 */
	private void requestHTML() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				if (mDebug) {
					MzLog.d("requestHTML : "
							+ adbean.getListBannerAD().get(0).getHtml());
				}

				postHandler.sendMessage(new Message());

			}
		}).start();

	}

	/**
	 * Needs both img_path and img_name. After the download attempt, whether it worked or not,
	 * RotationImage decodes from the cache; a failed download ends in imageLoadFailHandler.
	 */
	private void requestImageFileSave(final DataBannerAD adverInfo) {

		if (adverInfo == null) {
			return;
		}

		if ((ShareUtil.getInstance().stringCheck(adverInfo.getImg_path()))
				&& (ShareUtil.getInstance().stringCheck(adverInfo.getImg_name()))) {

			new Thread(new Runnable() {

				@Override
				public void run() {
					ImageFileSave(adverInfo.getImg_path(), adverInfo.getImg_name(), false);
					postHandler.sendMessage(new Message());

				}
			}).start();

		}

	}

	/**
	 * Decodes the cached file on a background thread. An expired file is recycled and deleted
	 * (only inside the image folder), and in that case nothing is shown and nothing is reported. A
	 * decoded image goes to imageTypeBgColorHandler.
	 */
	private void imageLoadConnectionThread(String img_name, final int type, final int kind) {

		final String img_path = CANONICAL_PATH + MEZZO_DIRECTORY + a_publisher + "/"
				+ a_media + "/" + a_section + "/" + MEZZO_IMAGE + "/"
				+ img_name;

		try {

			if (!img_path.equals("")) {

				new Thread(new Runnable() {

					@Override
					public void run() {

						String fileName = img_path.substring(img_path
								.lastIndexOf("/") + 1);

						if (mDebug)
							MzLog.d(img_path);

						Bitmap bitmap = BitmapFactory.decodeFile(img_path);

						if (bitmap != null) {

							if (ImgDelAfterDateCheck(fileName)) {

								bitmap.recycle();

								File delfile = new File(img_path);
								File imageDir = new File(CANONICAL_PATH + MEZZO_DIRECTORY + a_publisher + "/"
										+ a_media + "/" + a_section + "/" + MEZZO_IMAGE);
								if (isInsideFolder(imageDir, delfile)) {
									delfile.delete();
								}

								if (mDebug)
									MzLog.d("IMG Date Delete complete!");

							} else {

								rotationImgBitmap = bitmap;
								mBannerDrawable = new BitmapDrawable(
										getResources(), rotationImgBitmap);
								imageTypeBgColorHandler.sendMessage(new Message());

							}

						} else {

							// A null bitmap means the file is missing or not decodable; either way
							// the delayed reload is scheduled. A file that does not decode to a
							// bitmap is deleted, so the next request downloads it again.
							File file = new File(img_path);
							file.delete();
							imageLoadFailHandler.sendMessage(new Message());

						}

					}
				}).start();

			}

		} catch (Exception e) {
			imageLoadFailHandler.sendMessage(new Message());

		}

	}

	/**
	 * Unlike the house path, there is no expiry check here. A decoded image goes to
	 * rotationSuccessSSPHandler, which shows it; a failure deletes the file and goes to
	 * imageLoadFailHandler.
	 */
	private void imageLoadSSPConnectionThread(String img_name, final int type,
			final int kind, final DataNTSSP ssp) {

		final String img_path = CANONICAL_PATH + MEZZO_DIRECTORY + a_publisher + "/"
				+ a_media + "/" + a_section + "/" + MEZZO_IMAGE + "/"
				+ img_name;

		try {

			if (!img_path.equals("")) {

				new Thread(new Runnable() {

					@Override
					public void run() {

						if (mDebug)
							MzLog.d(img_path);

						Bitmap bitmap = BitmapFactory.decodeFile(img_path);

						if (bitmap != null) {

							rotationImgBitmap = bitmap;
							mBannerDrawable = new BitmapDrawable(
									getResources(), rotationImgBitmap);

							Message msg = new Message();
							msg.obj = ssp;

							rotationSuccessSSPHandler.sendMessage(msg);

						} else {

							File file = new File(img_path);
							file.delete();
							imageLoadFailHandler.sendMessage(new Message());

						}

					}
				}).start();

			}

		} catch (Exception e) {
			imageLoadFailHandler.sendMessage(new Message());

		}

	}
	

	
	/**
	 * Returns a new 800x80 bitmap filled with solid red.
	 */
	public Bitmap setBackGroundColor() {
		Bitmap bg = Bitmap.createBitmap(800, 80, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bg);
		canvas.drawColor(Color.rgb(255, 0, 0));
		return bg;
	}

	public int GetPresentImageStatus() {

		return nFileIdx;
	}

	/**
	 * Runs when forced, when no banner is stored, or when the media type is not 0. The body is
	 * read whole into memory with a 4 s connect timeout and a 3 s read timeout. An existing file
	 * is not rewritten. Failures are only logged.
	 */
	public void ImageFileSave(String imgUrl, String fileName, boolean force) {

		if ((force || adbean == null || getMedia_type() != 0) && imgUrl != null && imgUrl.length() > 0) {

			String saveName = fileName.trim();
			String filePath = CANONICAL_PATH + MEZZO_DIRECTORY + a_publisher + "/" + a_media + "/" + a_section + "/" + MEZZO_IMAGE;

			// Names that step out of the folder are refused; for example, "../x.png" resolves
			// outside filePath.
			if (!isInsideFolder(new File(filePath), new File(filePath, saveName))) {
				if (mDebug)
					MzLog.d("Invalid image name : " + saveName);
				return;
			}

			File[] files = new File(filePath).listFiles();

			if (files != null) {
				// Expired files are deleted while the folder is walked. A file still present
				// under saveName ends the call without downloading; an expired one is fetched again.
				for (int i = 0; i < files.length; i++) {

					if (ImgDelAfterDateCheck(files[i].getName())) {
						new File(filePath, files[i].getName()).delete();
					}

					if (files[i] != null && files[i].exists() && files[i].getName().equalsIgnoreCase(saveName)) {
						return;
					}
				}
			}

			try {
				URLConnection targetURL = new URL(imgUrl).openConnection();
				targetURL.setRequestProperty("User-Agent", ShareUtil.getInstance().getDeviceHeader());
				targetURL.setConnectTimeout(4000);
				targetURL.setReadTimeout(3000);

				InputStream is = targetURL.getInputStream();
				BufferedInputStream in = new BufferedInputStream(is, IO_BUFFER_SIZE);
				ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				BufferedOutputStream out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
				copy(in, out);
				out.flush();

				byte[] data = dataStream.toByteArray();

				File dir = new File(filePath);
				dir.mkdirs();

				File f = new File(dir, saveName);

				if (!f.isFile()) {
					f.createNewFile();
					FileOutputStream fos = new FileOutputStream(f.getAbsolutePath());
					fos.write(data);
					fos.close();

					// The expiry record comes from the first banner even when the image belongs to
					// an SSP ad, and it is written only when the file was newly created.
					if (adbean.getListBannerAD().size() > 0) {
						DataBannerAD adverInfo = adbean.getListBannerAD().get(0);

						if (adverInfo.getEnd_datetime() != null && !"".equals(adverInfo.getEnd_datetime())) {
							SetPreference(saveName, adverInfo.getEnd_datetime());
						} else {
							// without an end time the image expires after a week (stored in seconds)
							Calendar cal = Calendar.getInstance();
							cal.add(Calendar.DATE, 7);
							SetPreference(saveName, String.valueOf(cal.getTimeInMillis() / 1000));
						}
					}
				}

				in.close();
				out.close();

			} catch (Exception e) {
				e.printStackTrace();
				if (mDebug)
					MzLog.d("Failed to grab image : " + e.toString());
			}
		}

	}

	/**
	 * A background GET whose body is never read; the stream is closed at once. Nothing is sent
	 * while offline, and errors are only logged in debug mode.
	 */
	private void SendTrackkingToServer(final String tracking) {

		MzLog.i(tracking);

		if (MZUtils.isOnline(mContext)) {

			new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						URLConnection targetURL = new URL(tracking).openConnection();
						targetURL.setRequestProperty("User-Agent", ShareUtil.getInstance().getDeviceHeader());																								
						targetURL.setConnectTimeout(4000);
						targetURL
								.setReadTimeout(3000);
							targetURL.getInputStream().close();

					} catch (Exception e) {

						if (mDebug)
							MzLog.d("SendTrackkingToServer : " + e.toString());

					}

				}
			}).start();

		}

	}

	/**
	 * Adding the separator stops a sibling from matching by prefix: with base "/a/image", the path
	 * "/a/image2/x" does not start with "/a/image/". An IOException counts as outside.
	 */
	private boolean isInsideFolder(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Copies until end of stream in IO_BUFFER_SIZE chunks; it neither flushes nor closes either
	 * stream.
	 */
	private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	/**
	 * Joins the lines without their terminators, so "a\nb" becomes "ab". The input stream is
	 * closed at the end.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		is.close();

		return sb.toString();
	}


	@Override
	protected void finalize() throws Throwable {
		super.finalize();

	}

	/**
	 * Frees the bitmaps of both image views; after this they must not be shown again.
	 */
	public void finalizeAdView() {

		if (mrelayout1 != null) {
			mrelayout1.finalizeSDKView();
		}

		if (mrelayout2 != null) {
			mrelayout2.finalizeSDKView();
		}

	}

	public String getA_media() {
		return a_media;
	}

	public String getA_publisher() {
		return a_publisher;
	}

	public String getA_section() {
		return a_section;
	}

	public String getAccount() {
		return mUserAccount;
	}

	public AdListner getmAdListner() {
		return mAdListner;
	}

	public String getCANONICAL_PATH() {
		return CANONICAL_PATH;
	}

	/**
	 * Decodes on a background thread. sdkIcon is read only when mrelayout1 is first built, so an
	 * icon that loads later does not appear. A missing file leaves sdkIcon unchanged.
	 */
	public void getIconImage(final String iconName) {
		if (iconName.length() > 0) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Bitmap icon = BitmapFactory.decodeFile(CANONICAL_PATH + MEZZO_DIRECTORY + a_publisher + "/"
							+ a_media + "/" + a_section + "/" + MEZZO_IMAGE + "/" + iconName);
					if (icon != null) {
						sdkIcon = new BitmapDrawable(getResources(), icon);
					}
				}
			}).start();
		}
	}

	public RelativeLayout getImage1() {
		return image1;
	}

	public RelativeLayout getImage2() {
		return image2;
	}

	public String getMail() {
		return mUserMail;
	}

	public int getMedia_type() {

		return media_type;
	}

	/**
	 * Returns the first banner's landing URL, or "" when it is empty. adbean must be non-null.
	 */
	public String getRandingURL() {

		if (adbean.getListBannerAD().size() > 0) {
			DataBannerAD adverInfo = adbean.getListBannerAD().get(0);

			String ranURL = adverInfo.getLanding_url();

			if (ranURL != null && ranURL.length() > 0) {
				return ranURL;
			}

		}

		return "";

	}

	/**
	 * On success this goes straight to imageLoadCompleteHandler, skipping the background reset and
	 * the expiry check. A file that still does not decode ends the retry without a report.
	 */
	public void getReloadImage(final String imgname) {
		if (imgname.length() > 0) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Bitmap reloaded = BitmapFactory.decodeFile(CANONICAL_PATH + MEZZO_DIRECTORY + a_publisher + "/"
							+ a_media + "/" + a_section + "/" + MEZZO_IMAGE + "/" + imgname);
					if (reloaded != null) {
						rotationImgBitmap = reloaded;
						mBannerDrawable = new BitmapDrawable(getResources(), reloaded);
						imageLoadCompleteHandler.sendMessage(new Message());
					}
				}
			}).start();
		}
	}

	public Runnable getmRunnable() {
		return mRunnable;
	}

	public int getM_displayHeight() {
		return m_displayHeight;
	}

	public int getM_displayWith() {
		return m_displayWith;
	}

	public int getnBackStrech() {
		return nBackStrech;
	}

	public String getURL_TAG() {
		return URL_TAG;
	}

	/**
	 * Returns a new random value on every call.
	 */
	public String getUUIDKey() {

		return UUID.randomUUID().toString();

	}

	public String getUserAge() {
		return mUserAge;
	}

	public String getUserGender() {
		return mUserGender;
	}

	public boolean ismDebug() {
		return mDebug;
	}

	public boolean ismIsGPSUse() {
		return mIsGPSUse;
	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();

	}

	public void setAccount(String account) {
		this.mUserAccount = account;
	}

	/**
	 * A null listener is ignored, so once set, the listener cannot be cleared through this method.
	 */
	public void setAdListner(AdListner adListner) {

		if (adListner != null) {
			this.mAdListner = adListner;
		}

	}

	public DataNTBanner getAdverInfoBean() {
		return adbean;
	}

	public void setAdverInfoBean(DataNTBanner adverInfoBean) {
		this.adbean = adverInfoBean;
	}

	public void setEmail(String email) {
		this.mUserMail = email;
	}

	public void isAnimateImageBanner(boolean bAnimate) {
		this.bAnimate = bAnimate;
	}

	public void setnBackStrech(int nBackStrech) {
		this.nBackStrech = nBackStrech;
	}

	public void setUserAge(String userAge) {
		this.mUserAge = userAge;
	}

	public void setUserGender(String userGender) {
		this.mUserGender = userGender;
	}

	public boolean isMfinNetWork() {
		return mfinNetWork;
	}

	/**
	 * Runs after each flip: it clears the first-show flags and posts iconXRunnable so the corner
	 * buttons are placed once the image is at rest.
	 */
	Animation.AnimationListener mAnimlistener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			isFirstShow = false;
			bAnimStart = false;
			post(iconXRunnable);

		}

	};

	Runnable iconXRunnable = new Runnable() {

		@Override
		public void run() {
			if (mrelayout1 != null) {
				mrelayout1.setIconX();
			}
			if (mrelayout2 != null) {
				mrelayout2.setIconX();
			}
		}
	};

	/**
	 * Runs RotationImage on the thread that built the view, after a download or requestHTML
	 * finishes.
	 */
	Handler postHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			RotationImage(nFileIdx);
		}
	};

	/**
	 * Only String messages, which are image names, are acted on.
	 */
	private Handler post_rehandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof String) {
				Reload_ImageRequest((String) msg.obj);
			}
		}
	};

	/**
	 * Uses isFirstImage to choose the container to show next, loads mSdkDrawable into it and
	 * brings it to the front. On the very first show it skips the animation, flips isFirstImage
	 * and restarts the refresh timer.
	 */
	Runnable flipSwapRunnable = new Runnable() {

		@Override
		public void run() {
			float centerX = image1.getWidth() / 2.0f;
			float centerY = image1.getHeight() / 2.0f;
			Flip3dAnimation rotation = null;
			if (isFirstImage)
			{
				if (mrelayout2 != null) {
					mrelayout2.setSDKImageDraw(mSdkDrawable);
					mrelayout2.bringToFront();
				}
				image1.setVisibility(View.GONE);
				image2.setVisibility(View.VISIBLE);
				image2.bringToFront();
				rotation = new Flip3dAnimation(-90.0f, 0.0f, centerX, centerY);

			}
			else
			{
				if (mrelayout1 != null) {
					mrelayout1.setSDKImageDraw(mSdkDrawable);
					mrelayout1.bringToFront();
				}
				image2.setVisibility(View.GONE);
				image1.setVisibility(View.VISIBLE);
				image1.bringToFront();
				rotation = new Flip3dAnimation(-90.0f, 0.0f, centerX, centerY);
			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			rotation.setAnimationListener(mAnimlistener);
			bAnimStart = false;
			if (isFirstImage) {
				if (!isFirstShow) {
					image2.startAnimation(rotation);
				}
				else {
					isFirstShow = false;
					if (isFirstImage)
						isFirstImage = false;
					else
						isFirstImage = true;
					SetRotateTimer();
				}
			}
			else
				image1.startAnimation(rotation);
		}
	};

	Handler invalidateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			invalidate();
		}
	};

	/**
	 * msg.obj must be a Drawable. It becomes the web view's background only when both are present.
	 */
	Handler webBackImageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg == null)
				return;
			Drawable redraw = (Drawable)msg.obj;
			if (redraw != null && mSdkWebView != null) {
				mSdkWebView.setBackImage(redraw);
				invalidate();
			}

		}
	};

	/**
	 * On the first show the duration is 1 ms, so the image appears almost at once; later flips
	 * take 500 ms. The rotation runs on image1 or image2 according to isFirstImage, around that
	 * container's centre.
	 */
	final void applyRotation(float start, float end) {

		final float centerX = image1.getWidth() / 2.0f;
		final float centerY = image1.getHeight() / 2.0f;

		Flip3dAnimation rotation = new Flip3dAnimation(start, end,
				centerX, centerY);

		if (!isFirstShow) {

			rotation.setDuration(500);
		} else {

			rotation.setDuration(1);
		}

		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(mAnimlistener);

		if (isFirstImage) {
			image1.startAnimation(rotation);
		} else {
			image2.startAnimation(rotation);
		}

		bAnimStart = true;
	}

	/**
	 * The first drawable loaded is cached in mIcon and returned for every later style. A failed
	 * load returns null and is tried again on the next call.
	 */
	public Drawable getButtonImage(int style) {

		if (mIcon == null) {

			AssetManager assetManager = mContext.getAssets();
			InputStream inputStream = null;
			try {

				if (style==ICONSTYLE.AICON) {

					inputStream = assetManager.open("ad_icon.png");

				} else {

					inputStream = assetManager.open("m_icon.png");

				}

				Bitmap bagerIcon = BitmapFactory.decodeStream(inputStream);
				mIcon = new BitmapDrawable(getContext().getResources(), bagerIcon);

				inputStream.close();

			} catch (Exception e) {
				if (mDebug)

					MzLog.d("default image load error : " + e.toString());

			}

		}

		return mIcon;
	}
	
	/**
	 * With the base values (160 dpi, 50 px), a 480 dpi screen gives 480 / 160 * 50 = 150 px.
	 */
	private int getSDKHeight() {

		return (int) ((getResources().getDisplayMetrics().densityDpi / (float) mBaseDensity) * mBaseHeight);

	}

	/**
	 * 리턴 html
	 */
	public String creHtml(String data) {

		StringBuffer sb = new StringBuffer();
		sb.append("<HTML>");
		sb.append("<HEAD>");
		sb.append("</HEAD>");
		sb.append("<body style='margin:0,padding:0',text-align:center,>");
		sb.append("<img width='100%'height='100%'src=\"" + data + "\">");
		sb.append("</body>");
		sb.append("</html?");

		return sb.toString();
	}

	/**
	 * Saves "1" or "0" under the "Loaction" preference on a background thread and asks for the
	 * device location when enabled.
	 */
	public void setLoaction(final boolean isGPSUse) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String val = "1";
				if (isGPSUse == false)
					val = "0";
				ShareUtil.getInstance().savePreferences(mContext, "Loaction", "Loaction", val);
				if (isGPSUse) {
					TraceGPS.GetDeviceLocation(mContext, mDebug);
				}

			}
		}, "setLoaction").start();

	}

	/**
	 * Saves "1" or "0" under the "Pakage" preference on a background thread.
	 */
	public void setPakageInfo(final boolean isPackageInfo) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (mDebug) {
					MzLog.d("NETWORKINFO START!! " + isPackageInfo);
				}

				String val = "1";
				if (isPackageInfo == false)
					val = "0";
				ShareUtil.getInstance().savePreferences(mContext, "Pakage", "Pakage", val);

				if (mDebug) {
					MzLog.d("NETWORKINFO END!!");
				}

			}
		}, "setPakageInfo").start();

	}

	public boolean isUseOutClickAction() {
		return useOutClickAction;
	}

	/**
	 * When enabled, both touch paths pass the landing URL with outLinkTag to AdLinkListener
	 * instead of opening it themselves.
	 */
	public void setUseOutClickAction(boolean useOutClickAction, String outLinkTag) {
		this.useOutClickAction = useOutClickAction;
		this.outLinkTag = outLinkTag;
	}

	/**
	 * Changes nothing until mrelayout1 exists, and only recolours views that are visible.
	 */
	final void imageTypeBgColor(int color) {

		if(mrelayout1!=null) {

			if (mrelayout1.getVisibility() == View.VISIBLE) {
				mrelayout1.setBackgroundColor(color);
			}
			if(mrelayout2!=null && mrelayout2.getVisibility() == View.VISIBLE)
				mrelayout2.setBackgroundColor(color);

		}

	}
    
	
	/**
	 * The first call only marks the first show and starts the timer, because the SDKWebView
	 * constructor has just loaded the content. Later calls reload the first banner's html, or its
	 * img_path as a URL, and restart the timer. If the web view is null on a later call, the timer
	 * is not restarted.
	 */
	private void RotationAnimationWebView() {
		
		if(!isFirstShow2) {
			
			if(mSdkWebView!=null) {

				if(mSdkWebView.mWebView !=null)
					mSdkWebView.mWebView.setVisibility(View.VISIBLE);
				
				if(adbean.getListBannerAD().size()>0) {
 				    DataBannerAD listAd = adbean.getListBannerAD().get(0);
 				    String html =listAd.getHtml();
 				    if(html !=null && html.length()>0) {
 				       mSdkWebView.changeURL(listAd.getHtml(),false);
 				    }
 				    else {
			          mSdkWebView.changeURL(listAd.getImg_path(),true);
 				    }
				}
				
				SetRotateTimer();

			}

		}
		
		else {
			
			isFirstShow2 = false;
			SetRotateTimer();
			
		}
		
	
	}
	
	/**
	 * apiType.obj must be a String, because it is cast here for the log label. The same Message
	 * goes to RequestSimple, and the request replaces the shared nt.
	 */
	public void simpleServerapi(final String url, final Message apiType) {
		
		
		final String type = (String) apiType.obj;
		
		MzLog.i("sendapi -> api type : " + type);
		
		nt = new Nt(getContext(), new Handler(), false, false);
		nt.setProgressbarListener(progressbarListener);
		RequestSimple request = new RequestSimple(getContext(), url, apiType);
		// Results are only logged with the type label. Nothing is retried or reported back to the
		// view.
		request.setConnectionListener(new OnConnectionListener() {

			@Override
			public void onConnection(Context context, RequestNTCommon.CONNECTION state, RequestNTCommon net, Message msg) {
				if (state == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
					MzLog.d("sendapi " + type + " : success");
				} else {
					MzLog.d("sendapi " + type + " : fail");
				}

			}

			@Override
			public void onInternetNotSupport(Context context, RequestNTCommon net, Message msg) {
				MzLog.d(type + " : onInternetNotSupport");
			}
		});

		nt.execute(request);
		
	}

}
