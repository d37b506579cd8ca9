/*
 * A View with no drawing of its own that runs the whole interstitial ad flow for the host app and
 * reports results through listeners. The public Show methods go through startService, which checks
 * connectivity, fetches the advertising id and registers the ad codes. Its callback sets
 * adInterval and then calls requestShowInterstitial or requestShowFrontView. These send an
 * interstitial request whose listener reads the server error code and then either falls back to an
 * SSP request or launches the ad from the interstitial response. Every launch builds an Intent for
 * a custom or default Activity on a worker thread; a FLICKER broadcast receiver registered
 * beforehand relays operation types back to the listeners once. SSP image ads are first downloaded
 * into a per publisher/media/section directory, with expiry times kept in SharedPreferences, so
 * setAdViewCode must run before any Show call.
 */
package com.dorretec.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.dorretec.android.listner.AdInterstitalListener;
import com.dorretec.android.listner.AdListner;
import com.dorretec.android.network.ParamManager;
import com.dorretec.android.network.TraceGPS;
import com.dorretec.android.network.UrlManager;
import com.dorretec.android.share.AdInfoKey;
import com.dorretec.android.share.InterBannerKey;
import com.dorretec.android.share.ShareUtil;
import com.brilavik.common.MZUtils;
import com.brilavik.common.MzLog;
import com.brilavik.common.network.Nt;
import com.brilavik.common.network.data.DataInterAD;
import com.brilavik.common.network.data.DataNTInterstitial;
import com.brilavik.common.network.data.DataNTSSP;
import com.brilavik.common.network.request.OnConnectionListener;
import com.brilavik.common.network.request.RequestInter;
import com.brilavik.common.network.request.RequestNTCommon;
import com.brilavik.common.network.request.RequestSSP;
import com.brilavik.common.network.request.RequestSimple;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.Callable;

@SuppressWarnings("unused")
public class AdInterstitialView extends View implements AdInfoKey, InterBannerKey {
	
	/**
	 * Last interstitial response, stored by interConnectionListener on success; read later by the
	 * SSP fallbacks in requestUseSSp and by ImageFileSave for the first ad's end time.
	 */
	DataNTInterstitial adbean;
	/**
	 * Image cache directory built by setAdViewCode; null until that call, and ImageFileSave and
	 * requestDetailSSP both depend on it.
	 */
	String dir;
	
	/**
	 * Animation resource ids from initalize; only the type-3 launch paths (StartinterstitialView
	 * with a type, and sSPView with a type) put them into the Intent.
	 */
	int res_inright ;
	int res_outright;
	int res_inleft ;
	int res_outleft;
	/**
	 * uuid key 
	 */
	public String uudi_key = "";
	/**
	 * click action type
	 */
	String mclickActionType = "0";
	/**
	 * click url
	 */
	String mclickURL = "";
	private String mhouse = "";
	/**
	 * image path
	 */
	String mPathType = "";
	/**
	 * click_option
	 */
	String click_option = "";
	
	/**
	 * context
	 */
	Context mContext = null;
	/**
	 * user age
	 */
	private String mUserAge = "";
	/**
	 * user gender
	 */
	private String mUserGender = "";
	/**
	 * GPS use yn
	 */
	private boolean mIsGPSUse = false;
	/**
	 * debug mode
	 */
	private boolean mDebug = false;

	/**
	 * type message listener
	 */
	OnFlickerTypeListner mFlickerTypeListner = null;
	/**
	 * ADListener
	 */
	private AdListner mAdListner = null;
	/**
	 * inter listener
	 */
	AdInterstitalListener mInterstitalLintener = null;
	/**
	 * Non-null from registerFlickerReceiver until unregisterFlickerReceiver succeeds; each
	 * registration assigns a new receiver to this field.
	 */
	private BroadcastReceiver FlickerReceiver = null;

	/**
	 * Holds the most recently created request runner so onDestroy can cancel it; every new request
	 * replaces it.
	 */
	private Nt nt;

	/**
	 * Shared chunk size for copy and for the buffered streams in ImageFileSave.
	 */
	private final int IO_BUFFER_SIZE = 4096;

	private String mUserAccount = "";
	private String mUserMail = "";

	String a_publisher;
	String a_media;
	String a_section;
	/**
	 * Sent as a string in the SSP query built by requestUseSSp.
	 */
	private int media_type = 0;

	/**
	 * Set from the AdViewCodeComplete result in startService; while false, requestShowInterstitial
	 * and requestShowFrontView report -1000 and send nothing. Exceptions reset it to true.
	 */
	boolean adInterval = true;
	
	/*
	 * 이미지 저장 폴더 
	 * files/MEZZO_DIRECTORY/마켓키/매체키/섹션키/inter/image
	 */
	private final String MEZZO_DIRECTORY = "/mezzo/";
	private final String MEZZO_IMAGE = "image";

	/**
	 * Tells the finally block of ImageFileSave whether to signal the handler or report -200.
	 */
	private boolean isErrorState = false;
	/**
	 * Interstitial Activity Custom
	 */
	private Class<?> interCustomActivity = null; 
	
	/**
	 * Field initializers, including initHandler, run before this body, so the handler exists when
	 * the worker thread posts to it. The advertising id lookup blocks that worker, and common then
	 * runs on the looper of the thread that built this view.
	 */
	public AdInterstitialView(Context context) {
		super(context);
		mContext = context;
		new Thread( new Runnable() {
			
			@Override
			public void run() {
				ShareUtil.getInstance().getAdvertisingId(mContext);
				initHandler.sendEmptyMessage(0);
			}
		}).start();
		
	}

	/**
	 * Overrides dispatchMessage, so any message, whatever its what value, runs common.
	 */
	Handler initHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			common(mContext);
		};
	};
	

	

	/**
	 * Returns true only when a stored expiry exists and has passed. Keys replace dots with
	 * underscores, so "ad.png" looks up "ad_png". Values are seconds and are scaled to
	 * milliseconds: a stored 1000 becomes 1,000,000 ms and is compared with the current time. A
	 * missing key reads as 0 and keeps the file.
	 */
	private boolean ImgDelAfterDateCheck(String filename) {
		MzLog.datalog("ImgDelAfterDateCheck  ");
		MzLog.datalog("filename 1: " + filename);
		
		// The character class matches a literal dot, not any character.
		String key = filename.replaceAll("[.]", "_");
		
		Long endtime;
		
		final SharedPreferences prefs = mContext.getSharedPreferences("Search_of_endtime_float",
			    Context.MODE_PRIVATE);
		endtime = prefs.getLong(key, 0);
		
		MzLog.datalog("filename 2: " + key);
		MzLog.datalog("savedtime : " + endtime);
		
		if ( endtime != 0 ) {
			if (endtime*1000 < System.currentTimeMillis())
				return true;
			
		}

		return false;
	}

	/**
	 * Builds the interstitial URL from the user and ad-code fields and runs it with
	 * interConnectionListener. On any exception it posts what=2 to mHandler, which becomes
	 * onFlickerType -3, but only when a flicker listener is set. It then reports -200.
	 */
	private void SendRequestInterstitial(int type, boolean bnext) {

		try {
			nt = new Nt(getContext(), new Handler(), true, false);
			nt.setProgressbarListener(progressbarListener);
            String url = UrlManager.getInstance().urlInterstitial(mContext)
                + new ParamManager(mContext).getParamInterstitial(mUserAge, mUserMail, mUserAccount, mUserGender, a_publisher, a_media, a_section, "java");
            
            // arg1 and obj travel with the request back to interConnectionListener, which casts
            // obj to Boolean, so obj must stay a boxed boolean.
            Message msg = new Message();
            msg.arg1 = type;
            msg.obj = bnext;
            
			RequestInter request = new RequestInter(getContext(), url, msg);
			request.setConnectionListener(interConnectionListener);
			nt.execute(request);
            
		} catch (Exception e) {
			e.printStackTrace();
			if (mFlickerTypeListner != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
			onFailedToReceive(-200);
			
		}

	}

	/**
	 * Stores an expiry for a cached file under the same dot-to-underscore key that
	 * ImgDelAfterDateCheck reads. endtime must be a decimal number of seconds; a non-numeric value
	 * throws NumberFormatException to the caller.
	 */
	private void SetPreference(String filename, String endtime) {
		String key = filename.replaceAll("[.]", "_");
		
		Long time = Long.parseLong(endtime);

		
		MzLog.datalog("SetPreference  ");
		MzLog.datalog("filename : " + key);
		MzLog.datalog("endtime : " + endtime);
		
		SharedPreferences prefs = mContext.getSharedPreferences("Search_of_endtime_float", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();

		ed.putLong(key, time);
		// commit writes synchronously; this is acceptable here because the caller is the
		// ImageFileSave worker thread.
		ed.commit();

	}
	
	/**
	 * Launch path for type 3 with a non-SSP ad. It always registers the receiver, and the Intent
	 * carries type, bnext and the four animation ids, unlike the type-1 variant below.
	 */
	private void StartinterstitialView(int type, boolean bnext, String viewinfo, int mediatype, int width, int height) {
		registerFlickerReceiver();
		new Thread(new Runnable() {
			public void run() {
				
				// A class set through setInterCustomActivity takes precedence over the default
				// InterstitialView.
				Class<?> cls = getInterCustomActivity() != null ? getInterCustomActivity() : InterstitialView.class;
				Intent intent = new Intent(getContext(), cls);

				intent.putExtra("viewinfo", viewinfo);
				intent.putExtra("a_publisher", a_publisher);
				intent.putExtra("a_section", a_section);
				intent.putExtra("type", type);
				intent.putExtra("mediatype", mediatype);
				intent.putExtra("bnext", bnext);

				
				intent.putExtra("in_right", res_inright);
				intent.putExtra("out_right", res_outright);
				intent.putExtra("in_left", res_inleft);
				intent.putExtra("out_left", res_outleft);
				
				// Passes the VIEWSTYLE int, 0 or 1, under the key isdialog, not a boolean.
				intent.putExtra("isdialog", getViewStyle());
				
				// NONE sends a 0 by 0 size; every other style value passes the ad's width and
				// height through.
				switch (getViewStyle()) {
				case AdInterstitialView.VIEWSTYLE.NONE:
					intent.putExtra("width", 0);
					intent.putExtra("height", 0);
					break;

				default:
					intent.putExtra("width", width);
					intent.putExtra("height", height);
					break;
				}
				
				
				requestInterstitialView(intent);
			}
		}).start();
		
	}

	/**
	 * Launch path for type 1. The receiver is registered only when bnext is true or an
	 * interstitial listener is set, so with bnext false and no such listener no FLICKER result is
	 * delivered. The Intent adds a_media but omits type, bnext and the animation ids.
	 */
	private void StartinterstitialView(boolean bnext, String viewinfo, int mediatype, int width, int height) {

		if (bnext == true) {

			registerFlickerReceiver();
		} else {
			if (mInterstitalLintener != null) {
				registerFlickerReceiver();
			}
		}
		new Thread(new Runnable() {
			public void run() {
				
				Class<?> cls = getInterCustomActivity() != null ? getInterCustomActivity() : InterstitialView.class;
				Intent intent = new Intent(getContext(), cls);

				intent.putExtra("viewinfo", viewinfo);
				intent.putExtra("mediatype", mediatype);
				intent.putExtra("a_publisher", a_publisher);
				intent.putExtra("a_media", a_media);
				intent.putExtra("a_section", a_section);

				intent.putExtra("isdialog", getViewStyle());
				
				switch (getViewStyle()) {
				case AdInterstitialView.VIEWSTYLE.NONE:
					intent.putExtra("width", 0);
					intent.putExtra("height", 0);
					break;

				default:
					intent.putExtra("width", width);
					intent.putExtra("height", height);
					break;
				}
				requestInterstitialView(intent);
			}
		}).start();

	}

	

	/**
	 * Turns on GPS use when the stored flag is exactly "1", and turns on debug logging when the
	 * manifest meta-data DEBUG_MODE reads "1". When GPS is on it then starts a device location
	 * lookup. Any failure, including a missing meta-data bundle, is caught and passed to log,
	 * which prints nothing unless debug mode was already on.
	 */
	final void common(Context context) {

		if (context != null) {
			String isGPS = ShareUtil.getInstance().getIsGPS(context);
			
			if (isGPS != null) {
				if ("1".equals(isGPS)) {
					mIsGPSUse = true;
				}
			}
			try {
				ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
				if (info != null) {

					// Comparing toString with "1" accepts the meta-data whether it is declared as
					// an integer or as a string.
					Object object = info.metaData.get("DEBUG_MODE");
					if (object != null && object.toString().equals("1")) {
						mDebug = true;
					}
					
					if(mIsGPSUse)
						TraceGPS.GetDeviceLocation(mContext,mDebug);
				} else {
					log("Fail getPackageInfo ");
				}

			} catch (Exception e) {
				log("Publisher load fail : " + e.toString());
			}
		}

	}

	/**
	 * Copies until read returns -1; it does not flush or close either stream, so the caller must
	 * do both.
	 */
	private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}
	
	/**
	 * call type method
	 * @param type type
	 * @see mFlickerTypeListner
	 */
	final void flickerTypeListneronFlickerType(int type) {
		// Passes this view as the source together with the negative code chosen in mHandler.
		if (mFlickerTypeListner != null) {
			mFlickerTypeListner.onFlickerType(this, type);

		} else {
			Log.e("ADSDK", "mFlickerTypeListner is null");
		}
	};

	/**
	 * sdk log
	 * @param msg string
	 */
	private void log(String msg) {
		// Nothing is printed until common has found DEBUG_MODE set to "1".
		if (mDebug) {
			Log.e("ADSDK", msg);
		}
	}
	/**
	 * call error listener
	 * @param aError type
	 */
	final void onFailedToReceive(int aError) {
		// Codes used in this class: 0 just before an ad is launched, -100 offline, -200 request,
		// parse or download failure, -300 to -600 for server error codes 1 to 4, -700 for code 5
		// without SSP, and -1000 when adInterval is false.
		if (mAdListner != null) {
			mAdListner.onFailedToReceive(this, aError);
		} else {
			Log.e("ADSDK", "mADListner is null");
		}
	};

	/**
	 * 클릭 후 백단에서 처리하기 위한 브로드 케스트 리시버 등록
	 */
	private void registerFlickerReceiver() {
		// 알림이 왔을때 받아오도록 리시버를 등록한다.
		IntentFilter filter = new IntentFilter(
				"com.dorretec.android.action.FLICKER");
		// Forwards opr_type, which defaults to 0 when absent, to both listeners and then
		// unregisters itself, so each registration delivers at most one broadcast.
		FlickerReceiver = new BroadcastReceiver() {
			public void onReceive(Context context,
					Intent intent) {
				int opr_type = intent.getIntExtra("opr_type", 0);
				if (mFlickerTypeListner != null) {
					mFlickerTypeListner.onFlickerType(AdInterstitialView.this, opr_type);
				}

				if (mInterstitalLintener != null) {
					mInterstitalLintener.onInterstitalToReceive(AdInterstitialView.this, opr_type);
				}
				unregisterFlickerReceiver();

			}
		};
		try {
			// From API 33 the flag overload is used; RECEIVER_NOT_EXPORTED limits delivery to
			// broadcasts sent from this app.
			if (Build.VERSION.SDK_INT >= 33) {
				mContext.registerReceiver(FlickerReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContext.registerReceiver(FlickerReceiver, filter);
			}
		} catch (Exception e) {
			// A failed registration clears the receiver through the normal unregister path.
			unregisterFlickerReceiver();
		}

	}

	final void requestDetailSSP(final DataNTSSP ntssp, final int type, final boolean bnext) {
		onFailedToReceive(0);
		
		int code_type = Integer.valueOf(ntssp.getCode_type());
		
		if (0 == code_type) {// html
            
		    requestSsplView(type, bnext, ntssp, ntssp.getHtml(), 0);
            
		} else if (2 == code_type) {
		    requestSsplView(type, bnext, ntssp, ntssp.getAdm(), 2);
		    
		}  else { // image file
		    
			String imgPath = ntssp.getImg_path();
			String[] parts = imgPath.split("/");
			final String fileName = parts[parts.length - 1];

			// This Handler is bound to the looper of the thread that runs this method; the
			// download worker signals it, so the launch starts back on that thread.
			requestImageFileSave(imgPath, fileName, new Handler(){
				public void dispatchMessage(android.os.Message msg) {
					requestSsplView(type, bnext, ntssp, dir + "/" + fileName, 1);
				};
			});

		}
	}

	/**
	 * When either string fails stringCheck nothing is started and no callback or error is
	 * reported.
	 */
	private void requestImageFileSave(final String filePath, final String fileName, final Handler handler) {

		if ( ShareUtil.getInstance().stringCheck(filePath) && ShareUtil.getInstance().stringCheck(fileName)) {

			new Thread(new Runnable() {
				public void run() {
					ImageFileSave(filePath, fileName, handler);					
				}
			}).start();
		}
	}

	final void requestInterstitialView(Intent intent) {
		// NEW_TASK lets startActivity work from a non-Activity context; CLEAR_TOP with SINGLE_TOP
		// reuses an existing instance of the target instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * 광고 호출하고 광고 결과를 받아 UI에 뿌려준다.
	 * 
	 * @param aType
	 *            server 전송 값
	 * @param anext
	 *            불특정 전면 광고, 불특정 전면배너광고 구별 <br>
	 *            false: 불특정 전면 광고 <br>
	 *            true : 불특정 전면배너광고
	 */
	final void requestNotSSp(final int type, final boolean bnext, DataNTInterstitial adBean) {
		
		// Only the first ad in the list is used; an empty list returns without any listener
		// callback.
		if (adBean.getListInterAD().size() > 0) {

			DataInterAD ad = adBean.getListInterAD().get(0);
			onFailedToReceive(0);
			// the shown ad reports its impression
			nt = new Nt(getContext(), new Handler(), false, false);
			nt.setProgressbarListener(progressbarListener);
			nt.execute(new RequestSimple(getContext(), ad.getImpression_api(), null));
			// The width and height strings must be numeric, or Integer.valueOf throws; media type
			// 0 marks the payload as HTML.
			requestStartinterstitialView(type, bnext, ad.getHtml(), 0, Integer.valueOf(ad.getWidth()), Integer.valueOf(ad.getHeight()));
		}

	}

	/**
	 * Offline reports -100; an empty publisher code skips the request silently, with no callback.
	 */
	private void requestShow(final int type, boolean bnext) {

		if (MZUtils.isOnline(getContext())) {

			if (!"".equals(a_publisher)) {
				SendRequestInterstitial(type, bnext);
			}
		} else {
			onFailedToReceive(-100);
		}

	}

	/**
	 * call = ShowFrontView
	 * 
	 * @param anext
	 *            불특정 전면 광고, 불특정 전면배너광고 구별 <br>
	 *            false: 불특정 전면 광고 <br>
	 *            true : 불특정 전면배너광고
	 */
	final void requestShowFrontView(boolean anext) {
		
		if (!adInterval) {
			// The interval rule from the ad-code setup blocks this request.
			onFailedToReceive(-1000);
			return;
		}

		try {
			// Front-view requests always use type 3, so they take the launch paths that carry the
			// animation ids.
			requestShow(3, anext);
		} catch (Exception e) {
			adInterval = true;
			e.printStackTrace();
		}

	}

	final void requestShowInterstitial(int type, boolean anext) {

		if (!adInterval) {
			onFailedToReceive(-1000);
			return;
		}

		requestShow(type, anext);

	};

	final void requestSsplView(final int start_type, final boolean bnext, final DataNTSSP ntssp, final String info, final int code_type) {
		
		// Only types 1 and 3 launch; any other type is dropped without a callback.
		switch (start_type) {
		case 1: // 불특정 전면 광고 호출시

			sSPView(bnext,  ntssp, info, code_type);

			break;
			
		case 3:
			
			sSPView(start_type,bnext, ntssp, info, code_type);
			
			break;
		}
	}

	private void requestStartinterstitialView(int type, boolean bnext,
			String viewinfo, int mediaType, int width, int height) {
		
		// Same routing as requestSsplView: type 1 or 3 launches, and anything else does nothing.
		switch (type) {
		case 1: // 불특정 전면 광고 호출시
			StartinterstitialView(bnext, viewinfo, mediaType, width, height);
			break;
		case 3:
			
			StartinterstitialView(type, bnext, viewinfo, mediaType, width, height);
			break;
		}
	}

	/**
	 * Requests an SSP ad. Error code "0" goes on to requestDetailSSP. Any other result, a network
	 * failure, or an exception while building the request falls back to the earlier interstitial
	 * response kept in adbean: its code "5" reports -700, and any other code retries that response
	 * through requestNotSSp.
	 */
	final void requestUseSSp(final int type, final boolean bnext) {

		nt = new Nt(getContext(), new Handler(), true, false);
        nt.setProgressbarListener(progressbarListener);
        
        try {
            
            String url = UrlManager.getInstance().urlSSP(getContext())
                + new ParamManager(getContext()).getParamSSP(mUserAge, mUserMail, mUserAccount, mUserGender, a_publisher, a_media, a_section, String.valueOf(media_type), "java");
                
            RequestSSP request = new RequestSSP(getContext(), url, null);
            request.setConnectionListener(new OnConnectionListener() {
                
                // Left empty, so a missing-internet signal from the SSP request produces no
                // callback.
                @Override
                public void onInternetNotSupport(Context context,
                        RequestNTCommon reqNT, Message msg) {
                    
                }
                
                @Override
                public void onConnection(Context context, RequestNTCommon.CONNECTION connection,
                        RequestNTCommon reqNT, Message msg) {
                    if (connection == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
                        DataNTSSP adBean = (DataNTSSP) reqNT.getResult();

                        if (adBean.getError_code().equalsIgnoreCase("0")) {
                            requestDetailSSP(adBean, type, bnext);
                            
                        } else {
                            if (adbean.getError_code()
                                    .equalsIgnoreCase("5")) {
                                onFailedToReceive(-700);
                            } else {
                                requestNotSSp(type, bnext, adbean);
                            }
                        }
                    } else {
                        
                        if (adbean.getError_code()
                                .equalsIgnoreCase("5")) {
                            onFailedToReceive(-700);
                        } else {
                            requestNotSSp(type, bnext, adbean);
                        }
                    }
                    
                }
            });
            nt.execute(request);
            
        } catch (Exception e) {
            requestNotSSp(type, bnext, adbean);
            e.printStackTrace();
        }

	}

	/**
	 * SSP counterpart of the type-3 launch. It always registers the receiver and adds the sspdata
	 * extra, and it takes the size from the SSP width and height strings, which must be numeric.
	 */
	private void sSPView(int type, boolean bnext, DataNTSSP ntssp,String viewinfo,int code_type) {
		
		registerFlickerReceiver();
		
		new Thread(new Runnable() {
			public void run() {
				
				Class<?> cls = getInterCustomActivity() != null ? getInterCustomActivity() : InterstitialView.class;
				Intent intent = new Intent(getContext(), cls);
				
				intent.putExtra("sspdata", ntssp);
				intent.putExtra("viewinfo", viewinfo);
				intent.putExtra("a_publisher", a_publisher);
				intent.putExtra("a_section", a_section);
				intent.putExtra("type", type);
				intent.putExtra("mediatype", code_type);
				intent.putExtra("bnext", bnext);

				intent.putExtra("in_right", res_inright);
				intent.putExtra("out_right", res_outright);
				intent.putExtra("in_left", res_inleft);
				intent.putExtra("out_left", res_outleft);

				intent.putExtra("isdialog", getViewStyle());
				
				switch (getViewStyle()) {
				case AdInterstitialView.VIEWSTYLE.NONE:
					intent.putExtra("width", 0);
					intent.putExtra("height", 0);
					break;

				default:
					intent.putExtra("width", Integer.valueOf(ntssp.getWidth()));
					intent.putExtra("height", Integer.valueOf(ntssp.getHeight()));
					break;
				}

				requestInterstitialView(intent);
			}
		}).start();

	}

	/**
	 * SSP counterpart of the type-1 launch, with the same conditional receiver registration and no
	 * animation ids.
	 */
	private void sSPView(boolean bnext, DataNTSSP ntssp,String viewinfo, int code_type) {

		if (bnext == true) {

			registerFlickerReceiver();
		} else {
			if (mInterstitalLintener != null) {
				registerFlickerReceiver();
			}
		}

		new Thread(new Runnable() {
			public void run() {
				
				Class<?> cls = getInterCustomActivity() != null ? getInterCustomActivity() : InterstitialView.class;
                Intent intent = new Intent(getContext(), cls);

				intent.putExtra("sspdata", ntssp);
				intent.putExtra("viewinfo", viewinfo);
				intent.putExtra("mediatype", code_type);
				intent.putExtra("a_publisher", a_publisher);
				intent.putExtra("a_media", a_media);
				intent.putExtra("a_section", a_section);

				intent.putExtra("isdialog", getViewStyle());
				
				switch (getViewStyle()) {
				case AdInterstitialView.VIEWSTYLE.NONE:
					intent.putExtra("width", 0);
					intent.putExtra("height", 0);
					break;

				default:
					intent.putExtra("width", Integer.valueOf(ntssp.getWidth()));
					intent.putExtra("height", Integer.valueOf(ntssp.getHeight()));
					break;
				}

				requestInterstitialView(intent);
			}
		}).start();

	}

	/***
	 * network 유무 체크 후 광고 ID 조회, 광고 코드 설정이 끝나면 callable 실행
	 */
	private void startService(final Callable<Boolean> callable) {
		// Offline reports -100 at once. Otherwise the advertising id is fetched asynchronously and
		// the ad codes are registered; in the completion callback adInterval is set before the
		// callable runs, and any exception resets adInterval to true. The callable's return value
		// is ignored.
		if ( MZUtils.isOnline(getContext())) {

			ShareUtil.getInstance().getAdvertisingIdForResult(new Handler(), getContext(), new ShareUtil.OnAdvertisingIdListener() {
				
				@Override
				public void onAdvertisingId(String advertisingId) {

					ShareUtil.getInstance().setAdViewCode(mContext, a_publisher,
							a_media, a_section, ShareUtil.AdViewType.ADINTERSTITIAL, 0, "java", new ShareUtil.AdViewCodeCompleteListener() {
								
								@Override
								public void AdViewCodeComplete(boolean interval) {

									try {
										adInterval = interval;
										
										callable.call();
									} catch (Exception e) {
										adInterval = true;
										e.printStackTrace();
									}

								};
							});
				}
			});
		} else {
			onFailedToReceive(-100);
		}

	}

	/**
	 * Must be called before a type-3 show for the custom animations to reach the launched
	 * Activity; the fields default to 0 otherwise.
	 */
	public void initalize(int res_inright , int res_outright , int res_inleft , int res_outleft) {
		/**
		 * in 애니메이션 ( 오른쪽 -> 왼쪽 )
		 */
		this.res_inright = res_inright;
		/**
		 * out 애니메이션 ( 오른쪽 -> 왼쪽 )
		 */
		this.res_outright = res_outright;
		/**
		 * in 애니메이션 ( 왼쪽 -> 오른쪽 )
		 */
		this.res_inleft = res_inleft;
		/**
		 * out 애니메이션 ( 왼쪽 -> 오른쪽 )
		 */
		this.res_outleft = res_outleft;
		
	}

	 public void onDestroy() {
		 // Cancels only the most recent request; the FLICKER receiver is left for
		 // finalize_unregReciver.
		 if (nt != null) {
			 nt.cancel(true);
		 }
	 }
	
	/**
	 * post users interested age
	 * 
	 * @param age
	 *            post age
	 **/
	public void setUserAge(String age) {

		this.mUserAge = age;
	}

	/**
	 * post users interested Gender
	 * 
	 * @param gender
	 *            post Gender
	 **/
	public void setUserGender(String gender) {

		this.mUserGender = gender;
	}

	/**
	 * post users interested inter type
	 * 
	 * @param aType
	 *            post inter type for the user<br>
	 **/
	public void setOnFlickerTypeListner(OnFlickerTypeListner aType) {
		// A null argument is ignored and any earlier listener is kept.
		if (aType != null)
			this.mFlickerTypeListner = aType;
	}

	/**
	 * 임의의 UUID 반환
	 * 
	 * @return 새로 생성한 UUID 문자열
	 **/
	public String getUUIDKey() {
		// A new random value is produced on every call; it is not stored in uudi_key.
		return UUID.randomUUID().toString();
	}

	/**
	 * 광고 데이터 가져오기 호출
	 */
	public void ShowInterstitialView() {
		
		// Type 1 with bnext false: FLICKER results come back only when an interstitial listener
		// was set.
		startService(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				requestShowInterstitial(1, false);
				return true;
			}
		});

	}

	/**
	 * 광고 데이터 가져오기 호출
	 */
	public void ShowInterstitialView_Ad() {
		
		startService(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Type 1 with bnext true always registers the receiver before launching.
				requestShowInterstitial(1, true);
				return true;
			}
		});

	}
	
	/**
	 * 광고 데이터 가져오기 호출
	 * 
	 * @param anNext
	 *            setOnFlickerTypeListner 개별 리스너를 호출한다.
	 **/
	public void ShowFrontView(boolean anNext) {

		// Goes through requestShowFrontView, which uses type 3.
		startService(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				requestShowFrontView(anNext);
				return false;
			}
		});
		
	}

	/**
	 * 등록된 리시버를 해제한다.
	 */
	public void finalize_unregReciver() {
		// Safe to call repeatedly; once the field has been cleared this does nothing.
		if (FlickerReceiver != null)
			unregisterFlickerReceiver();
	}

	 /**
	   * get users Account Id
	   */
	  public String getAccount() {
	    return this.mUserAccount;
	  }

	  /**
	   * set users Account Id
	   * @param aID
	   * @see getAccount
	   */
	  public void setAccount(String aID) {
	    this.mUserAccount = aID;
	  }

	  /**
	   * get users Email ID
	   */
	  public String getMail() {
	    return this.mUserMail;
	  }

	  /**
	   * set users Email ID
	   * @param aID
	   * @see getMail
	   */
	  public void setEmail(String aID) {
	    this.mUserMail = aID;
	  }

	  public int getMedia_type() {
	    return this.media_type;
	  }

	  /**
	   * set location yn(true/false)
	   * @param aLoction
	   */
	  public void setLoaction(final boolean aLoction) {
	    // Stores "1" or "0" under the preference name and key Loaction on a background thread, so
	    // the value may not be saved yet when this returns.
	    new Thread(new Runnable() {
			@Override
			public void run() {
				String value = "0";
				if (aLoction == true) {
					value = "1";
				}
				ShareUtil.getInstance().savePreferences(mContext, "Loaction", "Loaction", value);
			}
		}, "setLoaction").start();
	    
	  }

	  /**
	   * set package info yn(true/false)
	   * @param aPakage
	   */
	  public void setPakageInfo(final boolean aPakage) {
	    // Same pattern as setLoaction, under the name and key Pakage.
	    new Thread(new Runnable() {
			@Override
			public void run() {
				String value = "0";
				if (aPakage == true) {
					value = "1";
				}
				ShareUtil.getInstance().savePreferences(mContext, "Pakage", "Pakage", value);

			}
		}, "setPakageInfo").start();
	  }
	  
	
	/**
	 * set adview code param
	 * @param aPublisher publisher code
	 * @param aMedia media code
	 * @param aSection section code
	 */
	public void setAdViewCode(String aPublisher, String aMedia, String aSection) {

		this.a_publisher = aPublisher;
		this.a_media = aMedia;
		this.a_section = aSection;
		// MEZZO_DIRECTORY already starts and ends with a slash, so the path contains a doubled
		// separator, which java.io.File collapses into one. With codes p, m and s, the path ends
		// in "/p/m/s/inter/image" under the app files directory.
		dir = getContext().getFilesDir().getAbsolutePath() + "/" + MEZZO_DIRECTORY + a_publisher + "/" + a_media + "/" + a_section + "/inter/" + MEZZO_IMAGE;
		
		File file = new File(dir);
		// mkdirs creates any missing parents; its boolean result is not checked.
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * set ADListener
	 * @param aListener
	 * @see AdListner
	 */
	public void setAdListner(AdListner aListener) {
		// A null argument is ignored so an existing listener is kept.
		if (aListener != null) {
			mAdListner = aListener;
		}
	}

	/**
	 * set InstitalListener
	 * @param aListener
	 * @see AdInterstitalListener
	 */
	public void setInterstitalListener(AdInterstitalListener aListener) {
		// A null argument is ignored so an existing listener is kept.
		if (aListener != null) {
			mInterstitalLintener = aListener;
		}
	}

	
	/**
	 * close interstitial view press end
	 * <br>ShowFrontView, ShowInterstitialView, ShowInterstitalView_Ad
	 */
	public void setInterstitalFinish() {
		// Sends the FINISH action to any receiver in the launched ad screen; this class registers
		// no receiver for it.
		mContext.sendBroadcast(new Intent("com.dorretec.android.action.FINISH"));
	}

	/**
	 * broadcastReceiver
	 */
	final void unregisterFlickerReceiver() {
		// The field is cleared only after a successful unregister; the IllegalArgumentException
		// thrown for a receiver that is not registered is swallowed and the field keeps its value.
		if (FlickerReceiver != null)
			try {
				mContext.unregisterReceiver(FlickerReceiver);
				FlickerReceiver = null;
			} catch (IllegalArgumentException e) {
				e.getMessage().indexOf("Receiver not registered");
			}
	}

	/**
	 * Maps the interstitial response to the next step. When the error code is empty, or the
	 * connection fails, it reports -200. Codes "1" to "4" report -300 to -600. Code "5" retries
	 * through SSP when use_ssp is "1", and otherwise reports -700. Any other code produces no
	 * callback.
	 */
	private OnConnectionListener interConnectionListener = new OnConnectionListener() {
		
		@Override
		public void onInternetNotSupport(Context context, RequestNTCommon reqNT,
				Message msg) {
			onFailedToReceive(-100);
		}
		
		@Override
		public void onConnection(Context context, RequestNTCommon.CONNECTION connection,
				RequestNTCommon reqNT, Message msg) {
			
            
            // These values come from the Message built in SendRequestInterstitial.
            int type = msg.arg1;
            boolean bnext = (Boolean) msg.obj;
            
			if (connection == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
				DataNTInterstitial adBean = (DataNTInterstitial) reqNT.getResult();
				
				// Kept for requestUseSSp's fallbacks and for the expiry lookup in ImageFileSave.
				adbean = adBean;
	
				if (adBean.getError_code() == null || adBean.getError_code().length() <= 0) {
					onFailedToReceive(-200);
					
				} else {
	
					String errorCode = adBean.getError_code();
	
					if ("0".equals(errorCode)) { // usessp=1 이고 ad_type=4 이면 SSP 요청
						
						if (adBean.getListInterAD().size() > 0) {
							DataInterAD ad = adBean.getListInterAD().get(0);
							// The click fields come only from the first ad and stay unchanged when
							// the list is empty.
							mPathType = ad.getImg_path();
							click_option = ad.getClick_option();
							mclickActionType = ad.getClick_action_type();
							mclickURL = ad.getClick_api();
						}
						String useSSP = adBean.getUse_ssp();
						String adType = adBean.getAd_type();
	
						// Both values must match: for example, use_ssp "1" with ad_type "3" still
						// launches the ad from this response.
						if ("1".equals(useSSP) && "4".equals(adType)) {
							requestUseSSp(type, bnext);
	
						} else {
							requestNotSSp(type, bnext, adBean);
						}
					} else if ("1".equals(errorCode)) {
						onFailedToReceive(-300);
					} else if ("2".equals(errorCode)) {
						onFailedToReceive(-400);
					} else if ("3".equals(errorCode)) {
						onFailedToReceive(-500);
					} else if ("4".equals(errorCode)) {
						onFailedToReceive(-600);
					} else if ("5".equals(errorCode)) {
						if ("1".equals(adBean.getUse_ssp())) {
							requestUseSSp(type, bnext);
	
						} else {
							onFailedToReceive(-700);
						}
					}
				}
			} else {
				onFailedToReceive(-200);
			}
		}
	};
	
	/**
	 * Both callbacks are empty, so requests show no progress UI.
	 */
	private Nt.OnProgressbarListener progressbarListener = new Nt.OnProgressbarListener() {
		
		@Override
		public void show() {
			
		}
		
		@Override
		public void hide() {
			
		}
	};
	
	final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// what 0, 1 and 2 map to flicker types -1, -2 and -3; any other value is ignored.
			switch (msg.what) {
			case 0:
				flickerTypeListneronFlickerType(-1);
				break;

			case 1:

				flickerTypeListneronFlickerType(-2);
				break;

			case 2:

				flickerTypeListneronFlickerType(-3);
				break;
			}
		}
	};
	
	/**
	 * Runs on a worker thread started by requestImageFileSave. It first deletes expired files in
	 * dir. If a file named fileName (case-insensitive, trimmed) is still there, it signals the
	 * handler and returns without downloading. Otherwise it downloads, saves and records an expiry. The
	 * handler is signalled only on success; any exception reports -200 instead.
	 */
	protected void ImageFileSave(String filePath, String fileName, Handler handler) {
		
			// Reset on each call because the finally block below reads it to choose between
			// signalling the handler and reporting -200.
			isErrorState = false;
			
			 String realName = fileName.trim();
			/*
			 * 유효한 시간이 지난경우 해당 파일을 삭제해주기 위한 작업
			 */
			 File file = new File(dir);
				
				File[] files = file.listFiles();
				
				if ( files != null) {
					for(int i =0; i < files.length; i++) {
						
						// An expired file is deleted before the name check below, so an expired
						// copy with the requested name fails exists() and is downloaded again.
						if ( ImgDelAfterDateCheck(files[i].getName())) {
							
							File expired = new File(dir, files[i].getName());
							if ( expired.isFile() ) {
								expired.delete();
							}
						}

						if(files[i] != null && files[i].exists() && (files[i].getName()).equalsIgnoreCase(realName)) {
							 handler.sendEmptyMessage(0);
							return;
						}
					}
				}
			
			/*
			 * url 이미지 다운로드 및 저장
			 */
		try {
			URL url = new URL(filePath);
			URLConnection conection = url.openConnection();
			conection.setRequestProperty("User-Agent", ShareUtil.getInstance().getDeviceHeader());
			// Connect timeout 4000 ms and read timeout 3000 ms; either timeout throws and ends in
			// -200.
			conection.setConnectTimeout(4 * 1000);
			
			conection.setReadTimeout(3 * 1000);
			
			InputStream in = conection.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(in, IO_BUFFER_SIZE);

			// The whole body is buffered in memory before anything is written to disk.
			ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			BufferedOutputStream out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			copy(bis, out);
			out.flush();
			
			byte[] data = dataStream.toByteArray();
			
			file = new File(dir, realName);

			// If a file with this name already exists, nothing is written and no new expiry is
			// stored, but the handler is still signalled.
			if (!file.isFile()) {
				FileOutputStream imgOut = new FileOutputStream(file.getAbsolutePath());
				imgOut.write(data);
				imgOut.close();
				
				// The expiry comes from the first ad of adbean. When end_datetime is empty it
				// defaults to now plus 7 days, stored in seconds, which adds 604,800 to the
				// current epoch second.
				if (adbean.getListInterAD().size() > 0) {
					DataInterAD ad = adbean.getListInterAD().get(0);
					if ( ad.getEnd_datetime() != null && !"".equals(ad.getEnd_datetime())) {
						
						SetPreference(realName,ad.getEnd_datetime());
						
					} else {
						/*
						 * 서버측에서 따로 전달 받은 시간이 없으므로 7일 뒤를 초 단위로 저장
						 */
						Calendar cal = Calendar.getInstance();
				        
				        cal.add(Calendar.DATE, 7);
						
						SetPreference(realName,String.valueOf(cal.getTimeInMillis() / 1000));
					}
				}
			} 

			bis.close();
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
			if (mDebug) {
				Log.e("ADSDK", "Failed to grab image : " + e.toString());
			}
			
			isErrorState = true;
			
		} finally {

			// Success, including a skipped write, signals the handler; any exception in the
			// download reports -200 and the handler is not signalled.
			if (!isErrorState) {
				 handler.sendEmptyMessage(0);
			} else {
				onFailedToReceive(-200);
			}
		}

	}

	/**
	 * @return the interCustomActivity
	 */
	public Class<?> getInterCustomActivity() {
		return interCustomActivity;
	}

	/**
	 * @param interCustomActivity
	 *			the interCustomActivity to set
	 */
	public void setInterCustomActivity(Class<?> interCustomActivity) {
		this.interCustomActivity = interCustomActivity;
	}

	
	/**
	 * Defaults to RESIZE, so the ad's own size is sent unless setViewStyle is called with NONE.
	 */
	private int viewStyle = VIEWSTYLE.RESIZE;
	
	/**
	 * view style
	 * <br>NONE = no resize view
	 * <br>RESIZE = resize view
	 */
	public static final class VIEWSTYLE {
		/**
		 * NONE makes every launch path send width and height 0, and isdialog 0.
		 */
		public static final int NONE = 0;
		public static final int RESIZE = 1;
	}
	
	/**
	 * get view style
	 * @return
	 */
	public int getViewStyle() {
		return viewStyle;
	}
	
	/**
	 * set view style
	 * @param viewStyle view style param
	 * @see VIEWSTYLE
	 */
	public void setViewStyle(int viewStyle) {
		this.viewStyle = viewStyle;
	}
	
	/**
	 * Type interface 
	 */
	public static interface OnFlickerTypeListner {
		/**
		 * oprType is the broadcast's opr_type, 0 when absent, or -1, -2 or -3 from mHandler.
		 */
		void onFlickerType(AdInterstitialView view,int oprType);
	}
	
}
