/*
 * Requests an "ending" advertisement and shows it inside this FrameLayout, reporting every
 * outcome, including display and click, as an integer code through AdListner.onFailedToReceive.
 * startEndingAdView registers the ad codes, Initalize adds a base layout and spinner, and
 * SendRequest asks the server; endConnectionListener then picks either the SSP request or the
 * regular ad. Ads appear as HTML in a WebView or as a cached image set as the base layout's
 * background. Worker threads return through Handlers made at construction, so the view must be
 * built on a Looper thread; the static CURRENTSSP and SAVEREQUESTKEY are shared by all instances.
 */
package com.dorretec.android.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorretec.android.listner.AdListner;
import com.dorretec.android.network.ParamManager;
import com.dorretec.android.network.TraceGPS;
import com.dorretec.android.network.UrlManager;
import com.dorretec.android.share.AdInfoKey;
import com.dorretec.android.share.InterBannerKey;
import com.dorretec.android.share.ParcelHelper;
import com.dorretec.android.share.ShareUtil;
import com.brilavik.common.MZBtnUtils;
import com.brilavik.common.MZUtils;
import com.brilavik.common.MzLog;
import com.brilavik.common.network.Nt;
import com.brilavik.common.network.data.DataIEndAD;
import com.brilavik.common.network.data.DataNTEnd;
import com.brilavik.common.network.data.DataNTSSP;
import com.brilavik.common.network.request.OnConnectionListener;
import com.brilavik.common.network.request.RequestEnd;
import com.brilavik.common.network.request.RequestNTCommon;
import com.brilavik.common.network.request.RequestNTCommon.CONNECTION;
import com.brilavik.common.network.request.RequestSSP;
import com.brilavik.common.network.request.RequestSimple;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * 
 * EndingAdView 광고를 화면에 보여줍니다.
 * 
 *
 <table>
 <tr>
 <td>Result Code</td>
 <td>Result Message</td>
 </tr>
 <tr>
 <td>0</td>
 <td>광고 View가 보여지고 있습니다.</td>
 </tr>
 <tr>
 <td>-100</td>
 <td>네트워크에 접속할 수 없습니다.</td>
 </tr>
 <tr>
 <td>-200</td>
 <td>광고를 받는데 실패하였습니다.</td>
 </tr>
 <tr>
 <td>-300</td>
 <td>광고데이터가 없습니다.</td>
 </tr>
 <tr>
 <td>-400</td>
 <td>지역을 지원하지 않습니다.</td>
 </tr>
 <tr>
 <td>-500</td>
 <td>정보가 올바르지 않습니다.</td>
 </tr>
 <tr>
 <td>-600</td>
 <td>정보가 존재하지 않습니다.</td>
 </tr>
 <tr>
 <td>-700</td>
 <td>BYCS Code Error.</td>
 </tr>
 <tr>
 <td>-1000</td>
 <td>광고 request를 시도중입니다.</td>
 </tr>
 <tr>
 <td>3</td>
 <td>광고가 클릭되었습니다.</td>
 </tr>
 </table>
 * 
 * 결과값은 AdListner.onFailedToReceive()을 통해 전달됩니다.<br>
 * startEndingAdView()체 호출로 광고를 Request 호출과 함께 광고를 화면에 보여주도록 합니다.<br><br>
 * 
 <p> 아래는 액티비티에서 EndingAdView를 사용하는 예제 코드 입니다.
 * 
 * <pre>
 * 
 * public class sample extends activity{
 * 		protected void onCreate(Bundel saveInstanceState){
 * 			super.onCreate(saveInstanceState);
 * 			setContentView(R,layout.sample_layout);
 * 
 * 			EndingAdView mEndingAdView;
 * 			mEndingAdView = (EndingAdView)findViewById(R.layout.useradview); // id 는 각각 xml에 별도로 만들어주시면 됩니다
 * 			mEndingAdView.setAdListner(mAdListner);
 * 			mEndingAdView.setUserAge("29");
 * 			mEndingAdView.setUserGender(EndingAdView.MALE);
 * 			mEndingAdView.setEmail(EMAIL);
 * 			mEndingAdView.startEndingAdView();
 * 		}
 * 
 * 		AdListner mAdListner = new AdListner() {
 * 			@Override
 * 			public void onFailedToReceive(View view, int errorCode) {
 * 				Log.d(MZAD_LOG, "AD Results :" + errorCode);
 * 				//결과값 처리
 * 			}
 * 		};
 * }
 * </pre>
 * 
 *
 */
@SuppressLint("NewApi")
public class EndingAdView extends FrameLayout implements AdInfoKey, InterBannerKey {

	/*멤버 변수*/
	static String CURRENTSSP = "n";	//SSP를 사용하는지 안하는지 가져오는 변수
	/**
	 * Holds the i_request_key of the last SSP click report that succeeded. Being static it is
	 * shared by every instance, and each constructor clears it through common(), so
	 * requestSSPClick's key check only matches keys sent since the latest view was built.
	 */
	public static String  SAVEREQUESTKEY = "";	//SSP Request Key 저장변수
	/**
	 * Values of media_type: TYPE_HTML loads the ad's markup into a WebView, and TYPE_IMAGE
	 * downloads the ad image unless its img_path contains "html", in which case it also goes to a
	 * WebView.
	 */
	public static final int TYPE_HTML 	= 0;  //Html Types controls
	public static final int TYPE_IMAGE 	= 1;  //Image Type controls

	private String mUserAge = "";
	private String mUserGender = "";
	private String mUserAccount = "";
	private String mUserMail = "";

	/**
	 * Sent to the server as a parameter, and it chooses the display path in requestNotSSp and the
	 * touch path in onTouchEvent; the attribute constructor may override it from media_Type, which
	 * defaults to 0.
	 */
	public int  media_type = TYPE_HTML;

	/**
	 * Turned on in common() when the manifest meta-data DEBUG_MODE is "1", compared
	 * case-insensitively; it only gates the Log calls that check it.
	 */
	private boolean mDebug = false;
	
	//************************//
	//Info
	private String mdeviceVersion = "";
	private String mdeviceModel = "";
	private String mdeviceOS = "Android OS";

	private String m_strOsversion = null;
	private int m_displayWith = 0;
	private int m_displayHeight = 0;
	private String m_strDeviceID = null;
	private int mdensity = 0;
	private String m_e_version = "2";
	/**
	 * Set from the AdViewCodeComplete callback before the start message is sent; false makes
	 * startEndingAdViewHandler report -1000 instead of loading an ad.
	 */
	boolean adInterval = true;	//호출 제한
	//************************//

	Context mContext;
	private AdListner mAdListner = null;
	private int mWidth = 0, mHeight = 0;
	ProgressBar m_progressBar = null;

	Bitmap mAdBitmap = null;
	
	WebView  myWebView;
	
	private ParcelHelper parcel = null;

	private Handler handler = new Handler();

	String a_publisher = "";
	String a_media = "";
	String a_section = "";
	String codeType = "html";
	

	boolean isLandingGo = false;
	
	private Nt nt;
	
	/**
	 * Created during instance initialization, so it dispatches on the thread that constructed the
	 * view. Because dispatchMessage is overridden, any message, whatever its what, triggers the
	 * interval check; requestStartEndingAdView sends one empty message once code registration
	 * completes.
	 */
	Handler startEndingAdViewHandler = new Handler()
	{
		public void dispatchMessage(Message msg) {
			// 호출 제한
			if(!adInterval){
				onFailedToReceive(-1000); 
			}else{
			
				Initalize(media_type);
			}
		};
	};

	int mtype = 0;

	public String uudi_key = "";
	
	/**
	 * EndingAdView Initialization
	 * 
	 * @param mContext activity
	 * */
	public EndingAdView(Context context) {
		// Built from code: codeType "java" is set after common() and is sent with every request as
		// the code-type parameter. The ad codes must then be given through setAdViewCode.
		super(context);
		common(context);
		codeType = "java";
	}
	
	
	/**
	 * defaultType is stored before common(); requestNotSSp shows something only for TYPE_IMAGE or
	 * TYPE_HTML, and any other value shows nothing after the 0 result.
	 */
	public EndingAdView(Context context, int defaultType) {
		super(context);
		media_type = defaultType;
		common(context);
		codeType = "java";
	}
	
	
	/**
	 * EndingAdView Initialization
	 * 
	 * @param mContext activity
	 * @param attrs attribute
	 * */
	@SuppressLint("ClickableViewAccessibility") public EndingAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		common(context);
		codeType = "html";
		
		// The styleable array and its indices are looked up by name through ParcelHelper at run
		// time. With a null attrs nothing is read; any exception while reading is caught and only
		// logged in debug mode. An attribute absent from the XML leaves its code as null, since
		// TypedArray.getString returns null for it.
		try{
			parcel = new ParcelHelper("", mContext);

			if (attrs != null) {
				TypedArray array = this.getContext().obtainStyledAttributes(attrs, parcel.getStyleableArray("com_dorretec_android_view_EndingAdView"), 0, 0);
				a_publisher = array.getString(parcel.getStyleableId("com_dorretec_android_view_EndingAdView", "pCode"));
				a_media = array.getString(parcel.getStyleableId("com_dorretec_android_view_EndingAdView", "mCode"));
				a_section = array.getString(parcel.getStyleableId("com_dorretec_android_view_EndingAdView", "sCode"));
				media_type = array.getInt(parcel.getStyleableId("com_dorretec_android_view_EndingAdView", "media_Type"), 0);
				array.recycle();
				
				// The default display's size in pixels is read only on this XML path.
				GetDisplayInfo();
			}

		}catch(Exception ex){
			if(mDebug) Log.e(ADSDK, "Parcel fail");
		}
		
	}
	
	private void GetDisplayInfo() {
        
		WindowManager wm = (WindowManager) mContext .getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		m_displayWith = d.getWidth();
		m_displayHeight = d.getHeight(); 
    }

	/**
	 * Shared by all constructors and run after the field initializers, so CANONICAL_PATH's ""
	 * initializer has already run and the value assigned at the end is the one kept.
	 */
	private void common(Context context) {
		mContext = context;
		
		// Request Key 초기화
		SAVEREQUESTKEY = "";
		
		//*************************
		// 사용자 위치 정보 사용여부 확인 
		String strVal = ShareUtil.getInstance().getIsGPS(mContext);
        // The location lookup starts only when the stored flag is exactly "1".
        if(strVal != null && "1".equals(strVal) ){
        	TraceGPS.GetDeviceLocation(mContext, false);
        }
        //*************************

		String path = "";
		// If resolving the files directory throws, the exception is printed and path stays "", so
		// the image cache paths would then start at the filesystem root.
		try {
			path = mContext.getFilesDir().getCanonicalPath();
			ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			if (ai != null && ai.metaData != null) {
				Object value = ai.metaData.get("DEBUG_MODE");
				if (value != null) {
					if (value.toString().equalsIgnoreCase("1")) {
						mDebug = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		CANONICAL_PATH = path;
	}

	/**
	 * EndingAdView Set AdViewCode
	 * 
	 * @param adViewPCode publisher code
	 * @param adViewMCode media code
	 * @param adViewSCode section code
	 * */
	public void setAdViewCode(String adViewPCode, String adViewMCode, String adViewSCode) {
		// Call before startEndingAdView: these codes are read when the request URL is built and
		// also name the image cache folder, so changing them between ads points ImageFileSave and
		// showEndingAdView at another folder.
		a_publisher = adViewPCode;
		a_media = adViewMCode;
		a_section = adViewSCode;
	}

	/**
	 * EndingAdView Set user account
	 * 
	 * @param account user account
	 * */
	public void setAccount(String account) {
		mUserAccount = account;
	}

	/**
	 * EndingAdView Return user account
	 * 
	 * @return user account
	 * */
	public String getAccount() {
		return mUserAccount;
	}

	
	/**
	 * EndingAdView Return UserEmail
	 * 
	 * @return UserEmail
	 * */
	public String getMail() {
		return mUserMail;
	}

	
	/**
	 * Create a random UUID
	 * 
	 * @return UUID
	 * */
	public String getUUIDKey() { 
		// Returns a fresh random value on every call; nothing stores it.
		return UUID.randomUUID().toString(); 
	}

	
	/**
	 * EndingAdView Return UserGender
	 * 
	 * @return UserGender
	 * */
	public String getUserGender() {
		return mUserGender;
	}

	/**
	 * Set duration time check flag
	 * 
	 * @param isTimeCheck duration time check flag
	 * */
	public void SetDurationTimeCheck(boolean isTimeCheck) {
		mIsTimeCheck = isTimeCheck;
	}

	/**
	 * EndingAdView onDesctroy()
	 * 
	 * */
	public void onDestroy() {
	
		// Every request method replaces nt, so only the most recent request is cancelled. It is
		// left running while a landing page is being opened, when it may be the click-tracking
		// call started by getClickTag or requestSSPClick; isLandingGo is then reset so the next
		// onDestroy cancels again.
		if(!isLandingGo && nt != null)	nt.cancel(true);
		isLandingGo = false;
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	
	/**
	 * EndingAdView OnTouchEvent
	 * 
	 * @param event TouchEvent
	 * */
	@SuppressLint("ClickableViewAccessibility") 
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// CURRENTSSP is "y" only after requestDetailSSP took an SSP ad. Here only an image SSP ad
		// (code type 1) is handled; other SSP code types, or a cleared currentSSPData, reach the
		// final return false.
		if(CURRENTSSP.endsWith("y")){ //ssp
			if(currentSSPData != null && 1 == Integer.valueOf(currentSSPData.getCode_type())){
				// Returning true for ACTION_DOWN is what makes the framework deliver the matching
				// ACTION_UP to this view.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					
					// isErrorState is true after the last image download failed, so such a view
					// ignores taps. Result code 3 is reported even when offline; the landing
					// itself runs only when online.
					if(!isErrorState){
						MZBtnUtils.setDelayClick(new Callable<Boolean>() {
							@Override
							public Boolean call() throws Exception {
								onFailedToReceive(3); 
								if (MZUtils.isOnline(mContext)) {
									mIsClick = true;
									playSoundEffect(SoundEffectConstants.CLICK);
									sspLanding();
								}
								return true;
							}
						});
					}
		
					return true;
				}
				return super.onTouchEvent(event);
			}
		}else if(media_type==TYPE_IMAGE){ //Image TYPE Ending 
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					
					if(!isErrorState){
						MZBtnUtils.setDelayClick(new Callable<Boolean>() {
							@Override
							public Boolean call() throws Exception {
								onFailedToReceive(3); 
								if (MZUtils.isOnline(mContext)) {
									if (adbean != null) {  
					    				if (adbean.getListEndAD().size() > 0) {
					    					DataIEndAD bean = adbean.getListEndAD().get(0);
											String strURL = bean.getLanding_url();
											mIsClick = true;
											playSoundEffect(SoundEffectConstants.CLICK);
											// requestTouch logs this URL, while the page it opens
											// comes from getClickTag.
											requestTouch(strURL);
					    				}   
									}  
								} 
								return true;
							}
						});
					}
		
					return true;
				}
			return super.onTouchEvent(event);
		} 
		
		// HTML ads consume no touch here, leaving taps to the WebView child.
		return false; 
	}
	

	/**
	 * <pre>
	 *  Set Email
	 * </pre>
	 * 
	 * @param email Email
	 * */
	public void setEmail(String email) {
		mUserMail = email;
	}

	/**
	 * <pre>
	 * Set AdListener 
	 * AdListener is a listener of getting AdInfo
	 * </pre>
	 * 
	 * @param mAdListner 광고 콜백 리스너
	 * */
	public void setAdListner(AdListner mAdListner) {
		// A null argument is ignored, so once set the listener cannot be cleared through this
		// method.
		if(mAdListner != null)	this.mAdListner = mAdListner;
	}

	/**
	 * Set Location Information
	 * 
	 * @param flags Location Setting value
	 * */
	public void setLoaction(final boolean flags) {
		
		// The preference write runs on its own thread and stores "1" for true and "0" for false.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = "0";
				if (flags) {
					info = "1";
				}
				ShareUtil.getInstance().savePreferences(mContext, "Loaction", "Loaction", info);
			}
		}, "setLoaction").start();
	}

	
	/**
	 * Set Package Information
	 * 
	 * @param flags Package Setting value
	 * */
	public void setPakageInfo(final boolean flags) {
		
		// Same as setLoaction, under the "Pakage" file and key.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String info = "0";
				if (flags) {
					info = "1";
				}
				ShareUtil.getInstance().savePreferences(mContext, "Pakage", "Pakage", info);
			}
		}, "setPakageInfo").start();
	}

	
	/**
	 * <pre>
	 * Set UserAge
	 * 상세한 연령대를 지정할 수 있습니다.(0~100)
	 * </pre>
	 * 
	 * @param UserAge UserAge
	 *  
	 * */
	public void setUserAge(String UserAge) {
		mUserAge = UserAge;
	}

	/**
	 * <pre>
	 * Set User Gender
	 * 성별을 설정합니다.
	 * </pre>
	 * 
	 * @param UserGender UserGender
	 * 
	 * */
	public void setUserGender(String UserGender) {
		mUserGender = UserGender;
	}

	/**
	 * <pre>
	 * Calling Start EndingAdView
	 * startEndingAdView()를 호출하게 되면 내부적으로 AdListner를 통해서 request의 결과를 전달 하게 되고 성공시 광고를 화면에 보여준다
	 * 
	 * 
	 * Result code list
	 * 0 광고 View가 보여지고 있습니다.
	 * -100 네트워크에 접속할 수 없습니다.
	 * -200 광고를 받는데 실패하였습니다.
	 * -300 광고데이터가 없습니다.
	 * -400 지역을 지원하지 않습니다.
	 * -500 정보가 올바르지 않습니다.
	 * -600 정보가 존재하지 않습니다
	 * -1000 광고 request를 시도중입니다.
	 * 3	광고가 클릭되었습니다.
	 * </pre>
	 *  
	 * */
	public void startEndingAdView() {
		// Cleared so that a new run starts with onDestroy able to cancel its request.
		isLandingGo = false;

		if(MZUtils.isOnline(getContext())){
			// Asynchronous chain: the advertising-id lookup, then ShareUtil.setAdViewCode with the
			// current codes and types, and only its completion stores adInterval and sends the
			// start message. When offline, the run stops here with -100.
			ShareUtil.getInstance().getAdvertisingIdForResult(new Handler(), getContext(), new ShareUtil.OnAdvertisingIdListener() {
				
				@Override
				public void onAdvertisingId(String advertisingId) {
					ShareUtil.getInstance().setAdViewCode(mContext, 
							a_publisher, a_media, a_section, ShareUtil.AdViewType.ENDING, media_type, codeType, new ShareUtil.AdViewCodeCompleteListener() {
							@Override
							public void AdViewCodeComplete(boolean interval) {
								adInterval = interval;
								requestStartEndingAdView();
							}
						});
				}
			});
		}else{
			onFailedToReceive(-100); 
		}
		
	}

	/**
	 * Moves the start from the completion callback's thread onto startEndingAdViewHandler's
	 * thread.
	 */
	final void requestStartEndingAdView(){
		startEndingAdViewHandler.sendEmptyMessage(0);
	}
	
	private Runnable mRunnable = null;
	Handler mHandler = new Handler();
	
	/**
	 * Initialize begins EndingAdView data initailization.
	 * 
	 * */
	final void Initalize(final int type) {
		// Connectivity is checked again here, and offline reports -100. Each call adds another
		// base layout (in setSize) and progress bar without removing earlier ones; SendRequest
		// then runs 100 ms later through mHandler.
		mtype = type;
		
		if(MZUtils.isOnline(mContext)){
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			setSize();
			m_progressBar = new ProgressBar(mContext, null);
			this.addView(m_progressBar, lp);
			progressBar(View.VISIBLE);
			mRunnable =new Runnable() {
				
				@Override
				public void run() {
					SendRequest(type);
				}
			};

			mHandler.postDelayed(mRunnable, 100);
		}else{
			onFailedToReceive(-100); 
		}
	}

	private void setSize() {
		// While mdensity keeps its initial 0, no density constant matches and the default 500 by
		// 800 applies; DENSITY_HIGH, for example, would give 333 by 533. mBaseLayout, created
		// here, is the view whose background later shows the image ad.
		switch (mdensity) {
		case DisplayMetrics.DENSITY_LOW:
			mWidth = 148;
			mHeight = 214;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			mWidth = 222;
			mHeight = 320;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			mWidth = 333;
			mHeight = 533;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			mWidth = 500;
			mHeight = 800;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			mWidth = 750;
			mHeight = 1200;
			break;
		default:
			mWidth = 500;
			mHeight = 800;
			break;
		}
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		mBaseLayout = new RelativeLayout(mContext);
		this.addView(mBaseLayout, lp);
	}
	
	RelativeLayout mBaseLayout;
	
	/**
	 * SendRequest request to Server
	 * 
	 * */
	final void SendRequest(final int type) {
		try {
			// The Nt progress callbacks drive the spinner. currentSSPData is cleared so that,
			// while this request runs, touches and LoadingURL do not act on the previous SSP ad.
			nt = new Nt(getContext(), new Handler(), true, false);
			nt.setProgressbarListener(new Nt.OnProgressbarListener() {
				@Override
				public void show() {
					progressBar(View.VISIBLE);
				}
				
				@Override
				public void hide() {
					progressBar(View.GONE);
					
				}
			});
			currentSSPData = null;
			
			String urlEnding = UrlManager.getInstance().urlEnding(mContext);
			// The URL is the ending endpoint followed by the user, code and type parameters; the
			// display type travels in message.arg1.
			urlEnding += new ParamManager(mContext).getParamEnding(mUserAge, mUserMail, mUserAccount, mUserGender, a_publisher, a_media, a_section, String.valueOf(media_type), codeType);
			Message message = new Message();
			message.arg1 = type;
			
			RequestEnd requestend = new RequestEnd(getContext(), urlEnding, message);
			requestend.setConnectionListener(endConnectionListener);
			nt.execute(requestend);
			
		} catch (Exception e) {
			// Any exception while building or starting the request hides the spinner and reports
			// -200; nothing is retried.
			if(mDebug)Log.e(ADSDK, "SendRequest() exception : " + e.toString());
			if(mDebug)Log.d(ADSDK, "SendRequest() Retry Request");
			progressBar(View.GONE);
			onFailedToReceive(-200);
		}
	}
	
	/**
	 * Runs on a worker thread because it does blocking network and file I/O. The cache folder is
	 * built from CANONICAL_PATH and the three ad codes and ends in ending/image. On success the
	 * image is shown through EndSSPOperator or EndOperator; on failure the spinner is hidden and
	 * -200 is reported.
	 */
	protected void ImageFileSave(String fileaddress, String imagename, boolean isSSP) {
		
		// Reset first; onTouchEvent reads this flag to ignore taps after a failed download.
		isErrorState = false;
		byte[] data = null;
		final String filename = imagename.trim();
		String dirpath = CANONICAL_PATH + "/mezzo/" + a_publisher + "/" + a_media
				+ "/" + a_section + "/ending/"   + "image";

		File file = new File(dirpath);
		File[] filelist = file.listFiles();
		boolean bFileNameCheck = false;
		if (filelist != null) {
			// Each cached file is first checked for expiry and deleted if expired. The scan stops
			// at the first remaining file matching the target, compared case-insensitively.
			for (int i = 0; i < filelist.length; i++) {
				// Because an expired file is deleted before the match test, its exists() check
				// then fails, so an expired copy of the wanted image is downloaded again rather
				// than reused.
				if(ImgDelAfterDateCheck(filelist[i].getName())){
					File expiredfile = new File(dirpath, filelist[i].getName());
					expiredfile.delete();
				}
				if ((filelist[i] != null) && filelist[i].exists() && (filelist[i].getName().equalsIgnoreCase(filename))) {
					bFileNameCheck = true;
					break;
				}
			}
		}
		
		if (!bFileNameCheck) {
			try {
				URL myFileUrl = new URL(fileaddress);
				URLConnection ucon = myFileUrl.openConnection();
				ucon.setRequestProperty("User-Agent", ShareUtil.getInstance().getDeviceHeader());
				// Connect and read time-outs are 4000 and 3000 ms, and the whole body is buffered
				// in memory before anything is written.
				ucon.setConnectTimeout(mConnectTimeOut);
				ucon.setReadTimeout(mReadTimeOut);
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is, IO_BUFFER_SIZE);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				BufferedOutputStream out = new BufferedOutputStream(baos, IO_BUFFER_SIZE);
				copy(bis, out);
				out.flush();
				data = baos.toByteArray();
				File filePath = null;
				FileOutputStream fos;
				filePath = new File(dirpath);
				filePath.mkdirs();
				File imageFile = new File(filePath, filename);
				// An already existing file is neither rewritten nor given a new expiry; only a
				// newly created file records one.
				if (!imageFile.isFile()) {
					imageFile.createNewFile();
					fos = new FileOutputStream(imageFile.getAbsolutePath());
					fos.write(data);
					fos.close();
					
					// 이미지 만료 시간 저장 (초 단위)
					if(adbean.getListEndAD().size() > 0){
						// The expiry always comes from the first regular ending ad in adbean, even
						// when the image belongs to an SSP ad.
						DataIEndAD bean = adbean.getListEndAD().get(0);
						if(bean.getEnd_datetime() != null && !"".equals(bean.getEnd_datetime())){
	
							SetPreference(filename, bean.getEnd_datetime());
						}else{

							// Without an end time the file expires in 7 days, counted in seconds:
							// at a current time of 1,000,000 s the stored value is 1,000,000 +
							// 604,800 = 1,604,800.
							Calendar todayCal = Calendar.getInstance();
							todayCal.add(Calendar.DATE, 7);
							long end_Time = todayCal.getTimeInMillis() / 1000;
							SetPreference(filename, String.valueOf(end_Time));
						}
						
					}
				}

				bis.close();
				out.close();
			} catch (Exception e) {
				// Any failure, including a non-numeric end time rejected by SetPreference after
				// the file is written, lands here; the finally block then hides the spinner and
				// reports -200 instead of showing the image.
				if (mDebug)
					Log.e(ADSDK, "Failed to grab image : " + e.toString());
				isErrorState = true;
			}finally{
				if(!isErrorState){
					if (isSSP) {
						EndSSPOperator(filename);
					} else {
						EndOperator();
					}
				}else{
					progressBar(View.GONE);
					onFailedToReceive(-200);
				}
				
			}
		} else {
			// A cached copy is shown without any download.
			if (isSSP) {
				EndSSPOperator(filename);
			} else {
				EndOperator();
			}
		}
	}

	// 이미지 만료일 확인
	private boolean ImgDelAfterDateCheck(String fileName)
	{
		// The key is the file name with dots replaced, so "ad.png" is looked up as "ad_png". A
		// missing key reads as 0 and never expires. The stored value is in seconds, so 1,604,800
		// expires once the clock passes 1,604,800,000 ms.
		String key = fileName.replaceAll("[.]", "_");
		
		SharedPreferences prefs= mContext.getSharedPreferences("Search_of_endtime_float", Context.MODE_PRIVATE);
		Long endtime = prefs.getLong(key, 0);
		if(endtime != 0 && endtime*1000 < System.currentTimeMillis()){
			return true;
		}else{
			return false;
		}
	}
	
	// 이미지 만료 시간을 Preferences 에 저장
	private void SetPreference(String fileName, String endimgtime)
	{
		String key = fileName.replaceAll("[.]", "_");
		// Long.parseLong throws NumberFormatException on non-numeric text. commit writes
		// synchronously on the calling worker thread.
		long end_Time_long = Long.parseLong(endimgtime);
		
		SharedPreferences prefs= mContext.getSharedPreferences("Search_of_endtime_float", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();	
		ed.putLong(key, end_Time_long);
		ed.commit();
	}
	
	/**
	 * Carries every result, not only failures: 0 when an ad is about to be shown, 3 on a click,
	 * and negative codes on errors. Without a listener the code is only logged.
	 */
	final void onFailedToReceive(int resultCode) {
		if (mAdListner != null) {
			mAdListner.onFailedToReceive(this, resultCode);
		} else {
			Log.e(ADSDK, "mAdListner is null");
		}
	}
	
	final void requestTouch(String strURL) {
		
		MzLog.i("strURL : " + strURL);
		// Set before the thread starts, so an onDestroy arriving meanwhile leaves the tracking
		// request running; it is reset if the activity cannot be started.
		isLandingGo = true;
		Thread requestTouch = new Thread(new Runnable() {
			public void run() {
				try {
					// The context may not be an Activity, hence FLAG_ACTIVITY_NEW_TASK. Setting
					// bGotolinkType after a successful start makes the WebView link handler ignore
					// later links.
					Uri uri = Uri.parse(getClickTag(1));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					bGotolinkType = true;
				} catch (Exception e) {
					e.printStackTrace();
					isLandingGo = false;
				}
			}
		}, "TouchThread");
		requestTouch.start();
		
	}
	
	final String getClickTag(int pos) {
		// A non-empty click_api is returned as the target. Otherwise click_tracking_api is
		// reported first and the landing URL is returned. With no adbean or an empty ad list the
		// result is "".
		String urlString = "";
		
		if (adbean != null) {
			if(adbean.getListEndAD().size() > 0){

				DataIEndAD bean = adbean.getListEndAD().get(0);
				if (bean.getClick_api().length() > 0) {
					urlString = bean.getClick_api();
				} else {
					SendTrackkingToServer(bean.getClick_tracking_api());
					urlString = bean.getLanding_url();
				}
			}
		} else
			return urlString;

		return urlString;
	}
	
	/**
	 * Show the saved Ending image on the UI thread.
	 * */
	protected void EndOperator() {

		// SendMsghandler belongs to the constructing thread, so the display starts there even when
		// this is called from a download thread.
		SendMsghandler.post(updateResults);	
	}

	/**
	 * Operation process after getting Image File.
	 * 
	 * */
	private Runnable updateResults = new Runnable() {
		public void run() {
			// Relies on adbean still holding the response whose image was just saved.
			if (adbean.getListEndAD().size() > 0) {
				DataIEndAD bean = adbean.getListEndAD().get(0);
				showEndingAdView(bean.getPars_filename().trim());
			}
			
		}
	};
	
	/**
	 * SSP images have no pars_filename, so the name cut from img_path by requestSSPImageFileSave
	 * is passed through unchanged.
	 */
	protected void EndSSPOperator(final String filename) {
		SendMsghandler.post(new Runnable() {
			@Override
			public void run() {
				showEndingAdView(filename.trim());
				
			}
		});
	}
	
	private Handler SendMsghandler = new Handler();

	/**
	 * Posted, so it may be called from any thread. m_progressBar is null until Initalize or
	 * createWebView creates one, and only the latest progress bar is affected.
	 */
	final void progressBar(final int state) {
		progHandler.post(new Runnable() {
			@Override
			public void run() {
				if (m_progressBar != null) {
					m_progressBar.setVisibility(state);
				}

			}
		});
	}
	
	private Handler progHandler = new Handler();
	
	private void SendInfoToServer(String strUrl) {
		requestServer(strUrl);
	}

	
	/**
	 * Send tracking info to Server.
	 * 
	 * @param strUrl tracking url
	 * */
	private void SendTrackkingToServer(String strUrl) {
		requestServer(strUrl);
	}
	
	/**
	 * Used for impression and click-tracking URLs. The request is fire-and-forget, success or
	 * failure is only logged, and it replaces nt.
	 */
	private void requestServer(final String strUrl) {
		MzLog.d("sendapi -->" + strUrl);
		// The click path calls this from its TouchThread, which has no Looper of its own.
		nt = new Nt(getContext(), new Handler(Looper.getMainLooper()), false, false);
		nt.setProgressbarListener(progressbarListener);
		RequestSimple sendapi = new RequestSimple(getContext(), strUrl, null);
		sendapi.setConnectionListener(new OnConnectionListener() {
			@Override
			public void onInternetNotSupport(Context _context, RequestNTCommon _data, Message message) {
			}
			
			@Override
			public void onConnection(Context _context, CONNECTION _state, RequestNTCommon _data, Message message) {
				
				if (_state == CONNECTION.NETWORK_SUCCESS) {
					MzLog.d("sendapi -->" + strUrl + " 뷰 리포트 전송 성공");
				} else {
					MzLog.d("sendapi -->" + strUrl + " 뷰 리포트 전송 실패");
				}
				
			}
		});
		nt.execute(sendapi);
	}
	
	/**
	 * Request Nav Impression.
	 * 
	 * @param url server url
	 * @param message Message
	 * */
	public void simpleServerapi(String url, Message message) {
		// message.obj must hold a String label, or the cast fails; the label is used only in log
		// lines.
		final String apiType = (String) message.obj;
		MzLog.d("sendapi --> " + apiType + " : request");
		nt = new Nt(getContext(), new Handler(), false, false);
		nt.setProgressbarListener(progressbarListener);
		RequestSimple sendapi = new RequestSimple(getContext(), url, message);
		sendapi.setConnectionListener(new OnConnectionListener() {
			@Override
			public void onInternetNotSupport(Context _context, RequestNTCommon _data, Message message) {
				MzLog.d("sendapi --> " + apiType + " : onInternetNotSupport");
			}
			
			@Override
			public void onConnection(Context _context, CONNECTION _state, RequestNTCommon _data, Message message) {
				
				if (_state == CONNECTION.NETWORK_SUCCESS) {
					MzLog.d("sendapi --> " + apiType + " : success");
				} else {
					MzLog.d("sendapi --> " + apiType + " : fail");
				}
				
			}
		});
		nt.execute(sendapi);
	}
	

	/**
	 * Copies in blocks of IO_BUFFER_SIZE (4096) bytes until read returns -1; neither stream is
	 * closed here.
	 */
	private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}
	
	Handler showEndingViewHandler = new Handler(){
		public void dispatchMessage(Message msg) {
			// Runs on the constructing thread. mBaseLayout comes from setSize and mAdBitmap from
			// the decode thread in showEndingAdView.
			mBaseLayout.setBackground(new BitmapDrawable(getResources(), mAdBitmap));
		};
	};
	
	final void showEndingAdView(final String filename) {
		// The spinner is hidden before decoding. If the file is missing or cannot be decoded,
		// nothing is shown and no further result is reported.
		progressBar(View.GONE);
		
		Thread image_request = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String dirpath = CANONICAL_PATH + "/mezzo/"  + a_publisher + "/" + a_media + "/"  + a_section + "/ending/"+ "image/" + filename;
					FileInputStream fis = new FileInputStream(dirpath);
					mAdBitmap = BitmapFactory.decodeStream(fis);
					
					if(mAdBitmap != null){
						showEndingViewHandler.sendEmptyMessage(0);
					}
					
					fis.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		image_request.start();
	}
	
	/**
	 * Assigned by common() from the app's files directory, and it roots every image cache path.
	 */
	String CANONICAL_PATH = "";
	private static final String ADSDK = "ADSDK";
	
	boolean mIsClick = false;
	
	private boolean mIsTimeCheck = false;
	private boolean isErrorState = false;
	
	/*이미지 Path */
	private final String MEZZO_DIRECTORY = "/mezzo/";
	private final String MEZZO_IMAGE = "image";
	private final int IO_BUFFER_SIZE = 4 * 1024;

	/**
	 * No-op listener for side requests, so they never toggle the spinner.
	 */
	private Nt.OnProgressbarListener progressbarListener = new Nt.OnProgressbarListener() {
		@Override
		public void show() {
		}
		
		@Override
		public void hide() {
		}
	};
	private int mReadTimeOut = 3000;
	private int mConnectTimeOut = 4000;
	
	/**
	 * Set once requestTouch has started a landing page; while it is true, shouldOverrideUrlLoading
	 * ignores WebView links.
	 */
	boolean bGotolinkType = false;
    
	/**
	 * Handles the reply to SendRequest. A null or empty error_code reports -200. Code "0" goes to
	 * SSP when use_ssp is "1" and ad_type is "4", otherwise to the regular ad. Codes "1" to "4"
	 * map to -300 to -600, and "5" requires SSP, reporting -700 unless use_ssp is "1". Any other
	 * code reports nothing.
	 */
	private OnConnectionListener endConnectionListener = new OnConnectionListener() {

		@Override
		public void onInternetNotSupport(Context context, RequestNTCommon requestNTCommon, Message message) {
			onFailedToReceive(-100);
			progressBar(View.GONE);
		}

		@Override
		public void onConnection(Context _context, CONNECTION _state, RequestNTCommon data, Message message) {
			if (_state == CONNECTION.NETWORK_SUCCESS) {
				// Kept for the later steps: image save, click tag, touch handling and the SSP
				// fallback all read adbean.
				adbean = (DataNTEnd) data.getResult();
				if (adbean.getError_code() == null || adbean.getError_code().length() <= 0) {
					onFailedToReceive(-200);
					return;
				}
				String strErrorCode = adbean.getError_code();

				if("0".equals(strErrorCode)){ //정상
					String use_ssp = adbean.getUse_ssp();
					String ad_type = adbean.getAd_type();
					if("1".equals(use_ssp) && "4".equals(ad_type)){
						requestUseSSp();
					}else{
						requestNotSSp();
					}
					
				}else if("1".equals(strErrorCode)){	//광고데이터가 없음
					onFailedToReceive(-300);
					
				}else if("2".equals(strErrorCode)){	//지역을 지원하지 않습니다.
					onFailedToReceive(-400);
					
				}else if("3".equals(strErrorCode)){	//정보가 올바르지 않습니다.
					onFailedToReceive(-500);
					
				}else if("4".equals(strErrorCode)){	//정보가 존재하지 않습니다.
					onFailedToReceive(-600);
					
				}else if("5".equals(strErrorCode)){	//SSP 호출
				
					if("1".equals(adbean.getUse_ssp())){
						requestUseSSp();
                	}else{
                		onFailedToReceive(-700);
                	}
				}
			} else {
				onFailedToReceive(-200);
			}
		}
	};
	DataNTEnd adbean;	  // Ending 광고 데이터
	
	/**
	 * An SSP reply with error_code "0" leads to requestDetailSSP. Any other reply, a failed
	 * connection or an exception falls back to requestNotSSp, except when the ending reply was the
	 * SSP-only code "5", which reports -700. onInternetNotSupport reports nothing.
	 */
	final void requestUseSSp(){
		 nt = new Nt(getContext(), new Handler(), true, false);
		 nt.setProgressbarListener(progressbarListener);
		 try{
			 String urlSSP = UrlManager.getInstance().urlSSP(getContext());
			 urlSSP += new ParamManager(getContext()).getParamSSP(mUserAge, mUserMail, mUserAccount, mUserGender, a_publisher, a_media, a_section, String.valueOf(media_type), codeType);
			 
			 RequestSSP requestssp = new RequestSSP(getContext(), urlSSP, null);
	         requestssp.setConnectionListener( new OnConnectionListener() {
					@Override
					public void onInternetNotSupport(Context context, RequestNTCommon requestNTCommon, Message message) {}

					@Override
					public void onConnection(Context _context, CONNECTION _state, RequestNTCommon data, Message message) {
						if(_state == RequestNTCommon.CONNECTION.NETWORK_SUCCESS)
						{
							DataNTSSP  ntssp = (DataNTSSP)data.getResult();
							if(ntssp.getError_code().equalsIgnoreCase("0")){
								requestDetailSSP(ntssp);
							}else{
								if(adbean.getError_code().equalsIgnoreCase("5")){
									onFailedToReceive(-700);
								}else{
									requestNotSSp();
								}
								
							}
							
						}
						else
						{	
							if(adbean.getError_code().equalsIgnoreCase("5")){
								onFailedToReceive(-700);
							}else{
								requestNotSSp();
							}
						}
					}
		         });
		         nt.execute(requestssp);
         }catch(Exception ex){
        	requestNotSSp();
        	ex.printStackTrace();
         }
	}
	
	/**
	 * Set by requestDetailSSP and cleared by SendRequest; read by touch handling, sspLanding and
	 * LoadingURL.
	 */
	DataNTSSP currentSSPData;
	
	/**
	 * Replaces the WebView's JavaScript dialogs with native ones. Returning true means the page's
	 * script waits until confirm or cancel is called on the JsResult.
	 */
	@SuppressLint("InlinedApi") public class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			new AlertDialog.Builder(mContext)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				};
			})
			.setCancelable(true)
			.create()
			.show();
			return true;
		};
	
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			new AlertDialog.Builder(mContext)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			})
			.create()
			.show();
			return true;
		};
	}
	
	final void requestNotSSp(){
		// CURRENTSSP becomes "n" so onTouchEvent takes the regular image path. 0 is reported
		// before anything else is checked, so a later -700 or -200 can follow it.
		CURRENTSSP = "n";
		
		onFailedToReceive(0); 
		if (adbean.getListEndAD().size() > 0) {
			DataIEndAD bean = adbean.getListEndAD().get(0);
			
			if(media_type == TYPE_IMAGE){
				// An img_path containing "html" is treated as an HTML ad even for TYPE_IMAGE. Each
				// branch that shows an ad also sends impression_api.
				if(bean.getImg_path() != null && bean.getImg_path().contains("html")){
					createWebView(bean.getHtml());
					SendInfoToServer(bean.getImpression_api());
				}else{
					if (bean.getImg_path() != null && bean.getImg_path().length() > 0 && bean.getPars_filename() != null && bean.getPars_filename().length() > 0) {
						// Saved under the name EndOperator shows it by.
						requestImageFileSave(bean.getImg_path(), bean.getPars_filename());
						SendInfoToServer(bean.getImpression_api());
					}else{	//데이터가 올바르지 않습니다.
						onFailedToReceive(-700); 
					}
				}
				
			}else if(media_type == TYPE_HTML){ //HTML
				createWebView(bean.getHtml());
				SendInfoToServer(bean.getImpression_api());
			}
		}
       	
	}
	
	final void requestDetailSSP(DataNTSSP  ntssp){
		currentSSPData = ntssp;
		CURRENTSSP = "y";
		
		// code_type picks the format: 0 loads html, 2 loads adm markup, and any other value is an
		// image. A non-numeric code_type makes Integer.valueOf throw.
		int code_type = Integer.valueOf(ntssp.getCode_type());
		
		if(0 == code_type){
			createWebView(ntssp.getHtml());
		}else if(2 == code_type){
			createWebView(ntssp.getAdm());
		}else{
			// Image SSP ads need a non-empty img_path. The SSP and DSP impressions are sent only
			// when their URLs are non-empty, each labelled for the log.
			if (ntssp.getImg_path() != null && !"".equals(ntssp.getImg_path())) {
				requestSSPImageFileSave(ntssp);
				
				//ssp 용 impression api
				if(ntssp.getSsp_imp() != null && !"".equals(ntssp.getSsp_imp())){
					Message message = new Message();
					message.obj = "Ssp_imp";
					simpleServerapi(ntssp.getSsp_imp(), message);
				}
					
				
				//dsp용  impression api
				if(ntssp.getDsp_imp() != null && !"".equals(ntssp.getDsp_imp())){
					Message message = new Message();
					message.obj = "Dsp_imp";
					simpleServerapi(ntssp.getDsp_imp(), message);
				}
			}
		}
		
	}
	
	final void sspLanding(){	// SSP의 click 처리
		
		// Without a landing URL nothing happens. Otherwise the SSP click and then the DSP click
		// are sent, and the landing page is opened on its own thread with NEW_TASK; isLandingGo
		// keeps onDestroy from cancelling these requests.
		if(currentSSPData != null && currentSSPData.getLanding_url() != null && !"".equals(currentSSPData.getLanding_url()) ){
				
			isLandingGo = true;
			//ssp 용 click api
			requestSSPClick(currentSSPData);
			
			//dsp용 click api
			if(currentSSPData.getDsp_click() != null && !"".equals(currentSSPData.getDsp_click())){
				Message message = new Message();
				message.obj = "Dsp_click";
				simpleServerapi(currentSSPData.getDsp_click(), message);
			}
		
			Thread requestTouch = new Thread(new Runnable() {
			public void run() {
				try {
					Uri uri = Uri.parse(currentSSPData.getLanding_url());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					isLandingGo = false;
				}
			}
			}, "TouchThread");
			requestTouch.start();
		}
	}
	
	final void requestSSPClick(final DataNTSSP ntssp) {
		// SSP의 click 처리
		
		if(ntssp != null){
			// ssp_click is sent at most once per ad object and per request key. It is skipped when
			// chk_ssp_click is already YES or when the URL's i_request_key equals SAVEREQUESTKEY;
			// only a successful send records both, so a failed one is retried on the next click.
			// Example: a click with i_request_key=k1 sends and stores k1, and a later click
			// carrying k1, even on a new ad object, is not sent.
			if(ntssp.getSsp_click() != null && !"".equals(ntssp.getSsp_click())){
				
				// Click Tracking 전송
				if(!DataNTSSP.SSPCLICK.YES.equals(ntssp.getChk_ssp_click())){ //클릭을 안보내졌을때
					MzLog.d("sendapi -->" + ntssp.getSsp_click() + " : request");
					final String request_key =  Uri.parse(ntssp.getSsp_click()).getQueryParameter("i_request_key");
				
					MzLog.d("SAVEREQUESTKEY -->" + SAVEREQUESTKEY + " : request");
					MzLog.d("request_key -->" + request_key + " : request");
					
					if(!SAVEREQUESTKEY.equals(request_key)){ 
						
						nt = new Nt(getContext(), new Handler(), false, false);
						nt.setProgressbarListener(progressbarListener);
						RequestSimple sendapi = new RequestSimple(getContext(), ntssp.getSsp_click(), null);
						sendapi.setConnectionListener(new OnConnectionListener() {
							
							@Override
							public void onInternetNotSupport(Context context, RequestNTCommon requestNTCommon, Message message) {
								MzLog.d("sendapi -->" + ntssp.getSsp_click() + " : onInternetNotSupport");	
							}
							
							@Override
							public void onConnection(Context _context, CONNECTION _state, RequestNTCommon data, Message message) {
								if (_state == CONNECTION.NETWORK_SUCCESS) {
									MzLog.d("sendapi -->" + ntssp.getSsp_click() + " : success");
									ntssp.setChk_ssp_click(DataNTSSP.SSPCLICK.YES);
									SAVEREQUESTKEY = request_key;
									MzLog.d("sendapi -->request_key : " + request_key + ntssp.getSsp_click() + " : success");
								} else {
									MzLog.d("sendapi -->" + ntssp.getSsp_click() + " : fail");
								}
							}
						});
						nt.execute(sendapi);
					}else{
						MzLog.d("sendapi -->" + ntssp.getSsp_click() + " : 이미 보냈음 안보냄");	
					}
				}
			}else{
				// Reached when ssp_click is null or empty, so there is nothing to send.
				MzLog.d("sendapi -->" + ntssp.getSsp_click() + " : 이미 보냈음 안보냄");
			}
		}
	
	}
	
	
	private void requestImageFileSave(String fileaddress, String filename){
		
		// Both strings must pass ShareUtil.stringCheck; otherwise nothing is saved, nothing is
		// shown and nothing is reported. The save runs on a new thread.
		if(ShareUtil.getInstance().stringCheck(fileaddress) && ShareUtil.getInstance().stringCheck(filename)){
			
			Thread Thread_ImageFileSave = new Thread(new Runnable() {
				@Override
				public void run() {
					ImageFileSave(fileaddress, filename, false);
				}
			});
			Thread_ImageFileSave.start();
		}
	}
	
	private void requestSSPImageFileSave(final DataNTSSP ntsspbean){
		if(ntsspbean != null && ShareUtil.getInstance().stringCheck(ntsspbean.getImg_path())){
			
			Thread Thread_ImageFileSave = new Thread(new Runnable() {
				@Override
				public void run() {
						
				// The cache name is the last path segment: an img_path ending "/img/ad.jpg" gives
				// "ad.jpg". split drops trailing empty parts, so one ending "/img/" gives "img".
				String  img_path = ntsspbean.getImg_path();
				String[] parts = img_path.split("/");
				String img_file = parts[parts.length-1];
					
				ImageFileSave(ntsspbean.getImg_path(), img_file, true);
				}
			});
			Thread_ImageFileSave.start();
		}
	}
	
	private void createWebView(final String Html){
    	
    	// Posted to handler, bound to the constructing thread, where the WebView is created and
    	// used; null or empty markup is ignored silently. The progress bar is added after the
    	// WebView so it is drawn on top of it.
    	handler.post(new Runnable() {
			@Override
			public void run() {
				if(Html != null && Html.length() > 0) {
			    	
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					
					myWebView = new WebView(mContext.getApplicationContext());
					myWebView.setLayoutParams(lp);

					LoadingURL(Html);
					addView(myWebView);
					
					LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
					m_progressBar = new ProgressBar(mContext, null);
					addView(m_progressBar, lp2);
					
				}
			}
		});

    }
    
    public void LoadingURL(String html) {
		
		// Must run on the WebView's thread with myWebView already created; createWebView calls it
		// before adding the view.
		myWebView.clearView();
		WebSettings settings = myWebView.getSettings();  
		settings.setJavaScriptEnabled(true);  
		
		myWebView.setVerticalScrollbarOverlay (true);      
		settings.setGeolocationEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadsImagesAutomatically(true);

		myWebView.setHorizontalScrollBarEnabled(false);
		myWebView.setVerticalScrollBarEnabled(false); 
		
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		// shouldOverrideUrlLoading always returns true, so the WebView never navigates by itself:
		// every link goes to an outside app through MZBtnUtils.setDelayClick. Once requestTouch
		// has opened a landing page (bGotolinkType), links are ignored.
		myWebView.setWebViewClient(new WebViewClient() { // 사용자가 누른 url 을 브라우저로 보여주지 않고 다른 핸들러로 가로채서 해당 URL 구문을 분석해서 처리한다.
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar(View.GONE);
				super.onPageFinished(view, url);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
			
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				try {
					MZBtnUtils.setDelayClick(new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							if(!bGotolinkType){
								isLandingGo = true;
								// Inside an SSP ad the link also counts as an SSP click, subject
								// to requestSSPClick's duplicate checks.
								if(CURRENTSSP == "y" &&  currentSSPData !=null){
									requestSSPClick(currentSSPData);
								}
					
					    		Thread requestTouch = new Thread(new Runnable() {
					    			public void run() {
					    				try {
					    					
					    					// Three special schemes are handled as listed; any
					    					// other URL becomes a plain ACTION_VIEW. Failures such
					    					// as a missing matching activity are only printed.
					    					if(url.startsWith("intent:") || url.startsWith("kakaolink:") || url.startsWith("market:")){
					    						
					    						Uri uri = Uri.parse(url);
					    						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					    						if(url.startsWith("intent:")){
					    							// An intent: link carries its own action, data and package; as a page's
					    							// link it reaches browsable activities only.
					    							intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					    							intent.addCategory(Intent.CATEGORY_BROWSABLE);
					    							intent.setComponent(null);
					    							intent.setSelector(null);
					    						}
					    						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    						mContext.startActivity(intent);
					    					}else{
					    						mContext.startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					    					}
					    				} catch (Exception e) {
					    					e.printStackTrace();
					    				}
					    			}
					    		});
					    		requestTouch.start();
							}
				    		return true;
						}
					});
					
				} catch (Exception e) {
					e.printStackTrace();
				}

				return true;
			}
		});
		myWebView.setWebChromeClient(new MyWebChromeClient());
		
		String encodedHtml = null;
		try {
			// Base64 lets loadData take the markup unchanged; in its default form characters such
			// as # and % would be read as URL syntax.
			encodedHtml = Base64.encodeToString(html.getBytes("UTF-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// For SSP markup ads (code type 2) the SSP impression is sent here, when the markup is
		// loaded; image SSP ads send theirs in requestDetailSSP.
		if(CURRENTSSP == "y" &&  currentSSPData !=null){
			if(2 == Integer.valueOf(currentSSPData.getCode_type())){
				if(currentSSPData.getSsp_imp() != null && !"".equals(currentSSPData.getSsp_imp())){
					requestServer(currentSSPData.getSsp_imp());
				}
			}
		}

		myWebView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");

	}
	
} // Ending AdView class end
