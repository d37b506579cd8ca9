/*
 * Shows a full-screen ad, either HTML in a WebView or a bitmap decoded from a file path, chosen by
 * the "mediatype" extra. onCreate reads every extra and registers a finish receiver when "type" is
 * nonzero. It then fills a RelativeLayout through htmlTypeSetting or imageTypeSetting, adds the
 * close, prev and next buttons in createBtn, and may size the window with resize. User actions
 * (buttons, horizontal swipes, back) go out as FLICKER broadcasts carrying an opr_type code.
 * Impressions and clicks are reported by requesting the tracking URLs held in sspData, through
 * simpleServerapi and requestSSPClick. isLandingGo tells onDestroy not to cancel the pending
 * request once the user has left for a landing page.
 */
package com.dorretec.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorretec.android.share.AdInfoKey;
import com.brilavik.common.MZBtnUtils;
import com.brilavik.common.MzLog;
import com.brilavik.common.network.Nt;
import com.brilavik.common.network.data.DataNTSSP;
import com.brilavik.common.network.request.OnConnectionListener;
import com.brilavik.common.network.request.RequestNTCommon;
import com.brilavik.common.network.request.RequestSimple;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@SuppressLint("NewApi")
public class InterstitialView extends Activity implements AdInfoKey {

	/**
	 * Static, so it is shared by every instance; it holds the i_request_key of the last click URL
	 * that was sent successfully, and onCreate resets it to empty.
	 */
	public static String SAVEREQUESTKEY = "";
	/**
	 * Set from the "type" extra. Zero means standalone: close finishes, there are no prev/next
	 * buttons, no swipe handling, no slide transitions and no finish receiver; any other value
	 * enables all of these.
	 */
	int c_type = 0;
	/**
	 * Touch-down coordinates saved on ACTION_DOWN and compared on ACTION_UP to tell a swipe from a
	 * tap.
	 */
	public float m_fFirstX = 0.0f;
	public float m_fFirstY = 0.0f;
	/**
	 * Minimum horizontal travel for a swipe, in raw touch pixels; it is not passed through
	 * dpToPixel.
	 */
	private final int GAP_SIZE = 50;

	private ImageView btn_close;
	private ImageView btn_prev;
	private ImageView btn_next;
	/**
	 * Read from "bnext"; used only in onCreate to pick the enter animation.
	 */
	private boolean bNext = true;
	/**
	 * Last navigation direction, read by finish: true (next or close) picks the left slide, false
	 * (prev) the right slide.
	 */
	boolean bTNext = true;
	/**
	 * Set by back in sequence mode so that finish uses the right-hand transition whatever bTNext
	 * holds.
	 */
	private boolean bExist = false;

	private String a_publisher = "";
	private String a_media = "";
	private String a_section = "";

	/**
	 * For media type 1 a file path to decode; for types 0 and 2 the HTML markup itself. A null or
	 * empty value makes the HTML path finish at once.
	 */
	String viewInfo = "";
	Bitmap mAdBitmap = null;
	ImageView imageView;
	private WebView myWebView;
	private int mediaType = 0;
	/**
	 * True while a landing page is being opened, which keeps onDestroy from cancelling nt. It is
	 * reset by onResume, by a failed launch and at the end of onDestroy.
	 */
	boolean isLandingGo = false;

	/***
	 * ssp callback
	 */
	private Nt nt;
	/**
	 * Parcelable from the "sspdata" extra; while it is null no tracking request is sent and an
	 * image tap opens nothing.
	 */
	DataNTSSP sspData;

	
	
	private void addImageView(RelativeLayout relative, ImageView ivTarget, Drawable drawTarget, RelativeLayout.LayoutParams layout) {

		ivTarget.setImageDrawable(drawTarget);
		ivTarget.setLayoutParams(layout);
		relative.addView(ivTarget);
	}

	/**
	 * Recycles the bitmap behind the view's image drawable and clears its background; this runs
	 * only from onDestroy, when the view will not be drawn again.
	 */
	private void buttonRemove(ImageView ivTarget) {
		if (ivTarget != null) {
			recycleBitmap(ivTarget);
			ivTarget.setBackgroundDrawable(null);
		}
	}

	/**
	 * Button margins are raw pixels. setContentView runs after the media view was added, so the
	 * buttons, added later, draw above it.
	 */
	private void createBtn(RelativeLayout relative) {
		btn_close = new ImageView(this);
		addImageView(relative, btn_close, getCloseImage(), createImageViewLayout(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_TOP, 0, 10, 10, 0));

		btn_prev = new ImageView(this);
		addImageView(relative, btn_prev, getNextImage(false), createImageViewLayout(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.CENTER_VERTICAL, 10, 0, 0, 10));

		btn_next = new ImageView(this);
		addImageView(relative, btn_next, getNextImage(true), createImageViewLayout(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL, 0, 0, 10, 10));

		setContentView(relative);

		// GONE both hides the standalone prev/next buttons and keeps them from taking clicks.
		if (c_type == 0) {
			btn_prev.setVisibility(View.GONE);
			btn_next.setVisibility(View.GONE);

		}

		btn_close.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// In sequence mode close does not finish; it broadcasts code 3 and
								// records forward direction for the exit animation, and the
								// activity ends when it is finished from outside, for example by
								// the FINISH broadcast.
								if (c_type == 0) {
									finish();
								} else {

									sendFlickerEvent(3);
									bTNext = true;
								}
							}
						});

		btn_prev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

					sendFlickerEvent(2);
				bTNext = false;

			}
		});
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

					sendFlickerEvent(1);
					bTNext = true;

			}
		});

	}

	/**
	 * Adds one horizontal and one vertical rule to a WRAP_CONTENT layout; the margins are given in
	 * pixels, in left, top, right, bottom order.
	 */
	private RelativeLayout.LayoutParams createImageViewLayout(int horizontalRule, int verticalRule, int left, int top, int right, int bottom) {
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(horizontalRule);
		layout.addRule(verticalRule);
		layout.setMargins(left, top, right, bottom);
		return layout;
	}

	/**
	 * Scales by densityDpi / 160 and truncates, e.g. 300 dp at 480 dpi gives 480 / 160 * 300 = 900
	 * px.
	 */
	private int dpToPixel(int size) {

		return (int) (getResources().getDisplayMetrics().densityDpi / 160f * size);
	}

	private void htmlTypeSetting(RelativeLayout relative) {

		RelativeLayout.LayoutParams rtParam = new RelativeLayout.LayoutParams(	ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// Built with the application context, not the activity.
		myWebView = new WebView(getApplicationContext());

		myWebView.setLayoutParams(rtParam);

		relative.addView(myWebView);

		myWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swipes are only recognised in sequence mode; in standalone mode every touch goes
				// straight to the WebView.
				if (c_type != 0) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							{
								m_fFirstX = event.getX();
								m_fFirstY = event.getY();
							}
							break;
						case MotionEvent.ACTION_UP:
							{
								// Example: down at x=400 and up at x=300 is a travel of 100 > 50
								// moving left, so code 1 (next) is sent and the event is consumed.
								// Up at x=430 is only 30, so code 0 is sent and false lets the
								// WebView still handle the tap.
								if (Math.abs(m_fFirstX - event.getX()) > GAP_SIZE) {
									if (m_fFirstX > event.getX()) {
	
										sendFlickerEvent(1);
										bTNext = true;
	
										return true;
									} else if (m_fFirstX < event.getX()) {
	
										sendFlickerEvent(2);
										bTNext = false;
	
										return true;
									}
								} else {
	
									sendFlickerEvent(0);
								}
							}
							break;
					}
				}
				return false;
			}
		});
		// Without content there is nothing to show, so the activity finishes before any load.
		if (viewInfo == null || viewInfo.length() <= 0) {
			finish();
		} else {
			LoadingURL(viewInfo, false);
		}

	}

	private void imageTypeSetting(RelativeLayout relative) {

		RelativeLayout.LayoutParams rtParam = new RelativeLayout.LayoutParams(	ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		imageView = new ImageView(getApplicationContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(rtParam);

		relative.addView(imageView);

		// The file is decoded off the UI thread; the bitmap is handed over through mAdBitmap, and
		// showViewHandler displays it on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					FileInputStream fis = new FileInputStream(viewInfo);
					mAdBitmap = BitmapFactory.decodeStream(fis);
					// A null result (the file is not an image) sends no message, so the view stays
					// empty, no impression is sent and no click listener is set.
					if (mAdBitmap != null) {
						showViewHandler.sendEmptyMessage(0);
					}
					fis.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Created during construction on the main thread, so its work runs there. It overrides
	 * dispatchMessage, so any message shows the bitmap whatever its what value. Impressions are
	 * sent only after the image is on screen.
	 */
	Handler showViewHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			imageView.setImageDrawable(new BitmapDrawable(getResources(),	mAdBitmap));



			if(null!=sspData){
				
				// Null or empty tracking URLs are skipped; message.obj only labels the log lines
				// in simpleServerapi.
				if(null!=sspData.getSsp_imp()&&!"".equals(sspData.getSsp_imp())){
					Message message = new Message();
					message.obj = "Ssp_imp";
					simpleServerapi(sspData.getSsp_imp(),message);

				}
				
				if(null!=sspData.getDsp_imp()&&!"".equals(sspData.getDsp_imp())){
					Message message = new Message();
					message.obj = "Dsp_imp";
					simpleServerapi(sspData.getDsp_imp(),message);

				}

			}
			
			
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The tap runs sspLanding inside a Callable handed to
					// MZBtnUtils.setDelayClick.
					MZBtnUtils.setDelayClick(new Callable<Boolean>()
					{
						public Boolean call() throws Exception
						{
							sspLanding();
							return true;
						}
					});
					
				}
			});
		}

	};

	/**
	 * After recycle the bitmap can no longer be drawn; clearing the callback detaches the drawable
	 * from the view.
	 */
	private static void recycleBitmap(ImageView iv) {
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

	/**
	 * Unregisters itself before finishing; because unregisterFinishReceiver nulls the field,
	 * finish then skips a second unregister.
	 */
	private BroadcastReceiver FinishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			unregisterFinishReceiver();
			finish();

		}
	};

	private void registerFinishReceiver() {
		IntentFilter filter = new IntentFilter("com.dorretec.android.action.FINISH");
		registerReceiver(FinishReceiver, filter);
	}

	/**
	 * check=true opens next + ".png", otherwise prev + ".png"; a missing asset throws IOException,
	 * which the callers catch and ignore.
	 */
	private InputStream requestAssetImage(boolean check, String next, String prev) throws IOException {
		
		InputStream is;
		AssetManager assetManager = getAssets();
		if (check) {
			is = assetManager.open(next + ".png");
		} else {
			is = assetManager.open(prev + ".png");
		}
		return is;
	}

	/**
	 * Changes the intent passed in and returns that same object.
	 */
	private Intent requestBrowser(Intent intent, String packageAddress) {
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(Uri.parse(packageAddress));
		return intent;
	}

	 /**SSPS INTERSTITIAL CLICK*/
	final void requestSSPClick(){
		// Sends only when sspData exists, the click URL is non-empty, it is not yet marked YES and
		// its request key differs from SAVEREQUESTKEY.
		if(null!=sspData){
			if(null!=sspData.getSsp_click() && !"".equals(sspData.getSsp_click())){
				if(!DataNTSSP.SSPCLICK.YES.equals(sspData.getChk_ssp_click())){
					
					Uri uri = Uri.parse(sspData.getSsp_click());
					// Null when the URL has no i_request_key; "".equals(null) is false, so such a
					// URL is still sent until one succeeds.
					final String queryParameter = uri.getQueryParameter("i_request_key");
					
					MzLog.d("SAVEREQUESTKEY -->"+SAVEREQUESTKEY+" : request");
					MzLog.d("request_key -->"+queryParameter+" : request");
					MzLog.d("sendapi -->"+sspData.getSsp_click()+" : request");
					if(!SAVEREQUESTKEY.equals(queryParameter)){
					
					// Replaces the nt field, so onDestroy can only cancel the most recent request.
					nt = new Nt(InterstitialView.this, new Handler(), false,false);	
					nt.setProgressbarListener(progressbarListener);
					RequestSimple requestSimple = new RequestSimple(InterstitialView.this, sspData.getSsp_click(), null);
					requestSimple.setConnectionListener(new OnConnectionListener() {
						
						@Override
						public void onInternetNotSupport(Context ct, RequestNTCommon r, Message msg) {

							MzLog.d("sendapi -->"+sspData.getSsp_click()+" : onInternetNotSupport");
						}
						
						@Override
						public void onConnection(Context ct, RequestNTCommon.CONNECTION cType, RequestNTCommon r, Message msg) {
							if (cType == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
								
								MzLog.d("sendapi -->"+sspData.getSsp_click()+" : success");
								// Both marks are set only on success, so a failed or unreachable
								// request leaves the click free to be sent again on the next tap.
								sspData.setChk_ssp_click(DataNTSSP.SSPCLICK.YES);
								SAVEREQUESTKEY = queryParameter;

							} else {
								MzLog.d("sendapi -->"+sspData.getSsp_click()+" : fail");
							}

						}
					});
					
					nt.execute(requestSimple);
					
					}else{
						MzLog.d("sendapi -->"+sspData.getSsp_click()+" : 이미 보냈음 안보냄");
						
					}
				
				}
				
			
			}else{
				// Reached when the click URL is null or empty; it logs the same skip message as
				// the duplicate-key branch.
				MzLog.d("sendapi -->"+sspData.getSsp_click()+" : 이미 보냈음 안보냄");
				
			}

		}

	}

	/**
	 * width and height are dp from the extras, and nothing changes unless both are positive.
	 * Example at 480 dpi on a 1080x1920 screen: 400x600 dp is 1200x1800 px, only the width is too
	 * large, rate 0.9, window 1080x1620. When both dimensions fit, the window takes the full
	 * screen size rather than the ad size.
	 */
	private void resize() {
		if (width > 0 && height > 0) {
			DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
			float resizerate = 1.0f;
			float deviceWidth = dm.widthPixels;
			float deviceHeight = dm.heightPixels;

			float imgWidth = dpToPixel(width);
			float imgHeight = dpToPixel(height);

			int mWidth = (int) imgWidth;
			int mHeight = (int) imgHeight;

			if (imgWidth > deviceWidth && imgHeight > deviceHeight) {
				resizerate = deviceWidth / imgWidth;
				mWidth = (int) deviceWidth;
				mHeight = (int) (imgHeight * resizerate);

				// After fitting the width the height may still be too tall, so it is scaled a
				// second time to fit the height.
				if (mHeight > deviceHeight) {
					resizerate = deviceHeight / mHeight;
					mHeight = (int) deviceHeight;
					mWidth = (int) (mWidth * resizerate);

				}
			} else if (imgWidth > deviceWidth && imgHeight <= deviceHeight) {
				resizerate = deviceWidth / imgWidth;
				mWidth = (int) deviceWidth;
				mHeight = (int) (imgHeight * resizerate);
			} else if (imgWidth <= deviceWidth && imgHeight > deviceHeight) {
				resizerate = deviceHeight / imgHeight;
				mHeight = (int) deviceHeight;
				mWidth = (int) (imgWidth * resizerate);
			} else {
				mWidth = (int) deviceWidth;
				mHeight = (int) deviceHeight;
			}
			// The window attributes are changed in place; onCreate calls this only when "isdialog"
			// is 1 (the default).
			getWindow().getAttributes().width = mWidth;
			getWindow().getAttributes().height = mHeight;

		}

	}

	/**
	 * Codes used here: 0 tap, 1 next, 2 prev, 3 close, 5 back.
	 */
	final void sendFlickerEvent(int oprType) {
		Intent intent = new Intent("com.dorretec.android.action.FLICKER");
		intent.putExtra("opr_type", oprType);
		sendBroadcast(intent);
	}

	/**
	 * Returns the map's keys ordered by ascending value. A null value sorts after non-null ones,
	 * and values that are not Comparable compare as equal. Example: {a=5, b=null, c=2} gives [c,
	 * a, b].
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List sortByValue(final Map map) {
		List<Object> list = new ArrayList<Object>();

		list.addAll(map.keySet());
		Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {
				Object v1 = map.get(o1);
				Object v2 = map.get(o2);
				if (v1 == null) {
					return (v2 == null) ? 0 : 1;
				} else if (v1 instanceof Comparable) {
					return ((Comparable) v1).compareTo(v2);
				} else {
					return 0;
				}
			}
		});
		return list;
	}


	/**SSPS INTERSTITIAL [Image] CLICK*/
	final void sspLanding() {
		
		// Without a non-empty landing URL a tap on the image does nothing.
		if(null!=sspData){
			if(null!=sspData.getLanding_url() && !"".equals(sspData.getLanding_url())){		
				
				// Set before the launch so that the onDestroy it causes does not cancel the click
				// request.
				isLandingGo = true;
				
				requestSSPClick();
				
				if(null!=sspData.getDsp_click()&& !"".equals(sspData.getDsp_click())){
					
					Message message = new Message();
					message.obj = "Dsp_click";
					simpleServerapi(sspData.getDsp_click(),message);
	
				}

				// A failed launch, such as no activity for the URI, resets isLandingGo; unlike the
				// WebView path this one never finishes the activity.
				new Thread(new Runnable() {

					@Override
					public void run() {
						
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(sspData.getLanding_url()));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
		
						} catch (Exception e) {
							isLandingGo = false;
							e.printStackTrace();
						}
					}
				}, "TouchThread").start();

			}
		}

	}
	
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
	
	/**
	 * Must only run while the receiver is registered; nulling the field is what finish and
	 * onCreate use to mean "not registered".
	 */
	final void unregisterFinishReceiver() {
		unregisterReceiver(FinishReceiver);
		FinishReceiver = null;
	}

	/**
	 * Shows the page's JavaScript alert and confirm as native dialogs and answers the JsResult
	 * from the buttons; returning true tells the WebView the dialog is handled here.
	 */
	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

			new AlertDialog.Builder(InterstitialView.this)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							result.confirm();
						}
					}).setCancelable(true).create().show();

			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

			new AlertDialog.Builder(InterstitialView.this)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							result.confirm();
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							result.cancel();
						}
					}).create().show();
			return true;
		}
	}

	
	/**WEBVIEW LOAING*/
	public void LoadingURL(final String msg, final boolean insideBrowser) {

		// All settings are reapplied on every load, and JavaScript is turned on before the content
		// is loaded.
		this.myWebView.clearView();
		this.myWebView.getSettings().setJavaScriptEnabled(true);
		this.myWebView.setVerticalScrollbarOverlay(true);
		this.myWebView.getSettings().setGeolocationEnabled(true);
		this.myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.myWebView.getSettings().setLoadsImagesAutomatically(true);
		this.myWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		this.myWebView.getSettings().setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		this.myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		this.myWebView.setWebViewClient(new WebViewClient() {
			
			
			// Every navigation the page attempts returns true, so the WebView never moves itself.
			// The URL instead becomes an outside intent, with the click tracked first, and the
			// activity finishes after a successful launch.
			public boolean shouldOverrideUrlLoading(WebView view, final String targetUrl) {

				MZBtnUtils.setDelayClick( new Callable<Boolean>() {
					  public Boolean call() throws Exception {
						  
					isLandingGo = true;
					requestSSPClick();
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								// For these three schemes the URL becomes a direct ACTION_VIEW
								// intent; any other URL is opened by the same kind of intent in
								// the else branch.
								if (targetUrl.startsWith("intent:") || targetUrl.startsWith("kakaolink:")|| targetUrl.startsWith("market:")) {
									Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(targetUrl));
									if (targetUrl.startsWith("intent:")) {
										// An intent: link carries its own action, data and package; as a page's link it
										// reaches browsable activities only.
										intent = Intent.parseUri(targetUrl, Intent.URI_INTENT_SCHEME);
										intent.addCategory(Intent.CATEGORY_BROWSABLE);
										intent.setComponent(null);
										intent.setSelector(null);
									}
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								} else {
									startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(targetUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
								}
								
								// Reached only when startActivity did not throw; on failure the ad
								// stays open and isLandingGo is cleared.
								finish();
								
							} catch (Exception e) {
								isLandingGo = false;									
								e.printStackTrace();
							}								
						}
					}).start();
					  return true;
					  }
					});
					
					
					return true;
					
					
			}
		});

		/**ssp CALLBACK*/
		if(null!=sspData){
			// In the HTML path only the SSP impression is sent, when loading starts; the image
			// path also sends the DSP impression.
			if(null!=sspData.getSsp_imp()&&!"".equals(sspData.getSsp_imp())){
				
				Message message = new Message();
				message.obj = "Ssp_imp";
				simpleServerapi(sspData.getSsp_imp(),message);
				
				}
		}

		this.myWebView.setWebChromeClient(new MyWebChromeClient());
		try {
			// Base64 keeps characters such as '#' and '%' in the markup from being read as URL
			// syntax by loadData; an encoding failure finishes the activity.
			String newDt = Base64.encodeToString(msg.getBytes("UTF-8"), Base64.DEFAULT);
			this.myWebView.loadData(newDt, "text/html; charset=utf-8", "base64");
		} catch (Exception ex) {
			finish();
		}

	}
	 /**HTML*/
	public String creHtml(String msg) {
		
		StringBuffer html = new StringBuffer();
		html.append("<HTML>");
		html.append("<HEAD>");
		html.append("</HEAD>");
		html.append("<body style='margin:0,padding:0',text-align:center,>");
		// Puts msg unchanged in as the src of one full-size img element.
		html.append("<img width='100%'height='100%'src=\""+msg+"\">");
		html.append("</body>");
		html.append("</html?");	
		return html.toString();

	}

	
	@Override
	public void finish() {
		super.finish();
		if (c_type != 0) {
			if (!bExist && bTNext) {
				this.overridePendingTransition(resID_slide_in_left, resID_slide_out_left);
			} else {
				this.overridePendingTransition(resID_slide_in_right, resID_slide_out_right);
			}

		}
		if (null != FinishReceiver) {
			unregisterFinishReceiver();
		}

	}

	/*** Dpi에 따른 리소스 이름 변경 적용 */
	public Drawable getCloseImage() {
		InputStream is = null;
		Drawable draw = null;
		Bitmap bitmap = null;
		AssetManager assetManager = getAssets();
		try {
			switch (getResources().getDisplayMetrics().densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
			case DisplayMetrics.DENSITY_MEDIUM:
			case DisplayMetrics.DENSITY_HIGH:

				is = assetManager.open("close_high.png");
				break;
			case DisplayMetrics.DENSITY_XHIGH:

				is = assetManager.open("close_exhigh.png");
				break;
			case DisplayMetrics.DENSITY_XXHIGH:

				is = assetManager.open("close_exxhigh.png");
				break;
			default:

				is = assetManager.open("close_exxhigh.png");
				break;
			}
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
			options.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
			options.inScaled = true;
			bitmap = BitmapFactory.decodeStream(is, null, options);
			draw = new BitmapDrawable(bitmap);
			is.close();

		} catch (Exception e) {
		}
		return draw;
	}

	 /*** Dpi에 따른 리소스 이름 변경 적용 */
	public Drawable getNextImage(boolean check) {
		InputStream is = null;
		Drawable draw = null;
		Bitmap bitmap = null;
		try {

			switch (getResources().getDisplayMetrics().densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
			case DisplayMetrics.DENSITY_MEDIUM:
			case DisplayMetrics.DENSITY_HIGH:
				is = requestAssetImage(check, "next_high", "prev_high");
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				is = requestAssetImage(check, "next_exhigh", "prev_exhigh");
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				is = requestAssetImage(check, "next_exxhigh", "prev_exxhigh");
				break;
			default:
				is = requestAssetImage(check, "next_exxhigh", "prev_exxhigh");
				break;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
			options.inTargetDensity = getResources().getDisplayMetrics().densityDpi;
			options.inScaled = true;
			bitmap = BitmapFactory.decodeStream(is, null, options);
			draw = new BitmapDrawable(bitmap);
			is.close();

		} catch (Exception e) {
		}
		return draw;
	}

	@Override
	public void onBackPressed() {

		// Standalone: back first walks the WebView history, then broadcasts close (3) and
		// finishes. Sequence mode: marks bExist, so finish slides right, and broadcasts 5.
		if(c_type==0){
			
			if (myWebView != null && myWebView.canGoBack()) {
				myWebView.goBack();
				return;
			}
			sendFlickerEvent(3);
		}else{

			bExist = true;
			sendFlickerEvent(5);
		}

		super.onBackPressed();
	}

	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		c_type = intent.getIntExtra("type", 0);
		mediaType = intent.getIntExtra("mediatype", 0);

		bNext = intent.getBooleanExtra("bnext", true);
		
		viewInfo = intent.getStringExtra("viewinfo");

		a_publisher = intent.getStringExtra("a_publisher");
		a_media = intent.getStringExtra("a_media");
		a_section = intent.getStringExtra("a_section");
		width = intent.getIntExtra("width", 0);
		height = intent.getIntExtra("height", 0);
		// Each new ad starts with no remembered request key, so duplicate suppression only covers
		// clicks made since the latest onCreate.
		SAVEREQUESTKEY="";

		
		if(intent.getParcelableExtra("sspdata")!=null){
			sspData = intent.getParcelableExtra("sspdata");
		}
		

		if (c_type != 0) {

			registerFinishReceiver();

			resID_slide_in_right = intent.getIntExtra("in_right", 0);
			resID_slide_out_right = intent.getIntExtra("out_right", 0);
			resID_slide_in_left = intent.getIntExtra("in_left", 0);
			resID_slide_out_left = intent.getIntExtra("out_left", 0);


			if (bNext) {
				// The enter animation follows bNext: a forward move slides in from the right.
				this.overridePendingTransition(resID_slide_in_right, resID_slide_out_right);
			} else {
				this.overridePendingTransition(resID_slide_in_left, resID_slide_out_left);
			}

		} else {
			// Standalone never registers the receiver; the null field makes finish skip
			// unregistering.
			FinishReceiver = null;
		}
		super.onCreate(savedInstanceState);

		RelativeLayout relative = new RelativeLayout(this);
		RelativeLayout.LayoutParams rtParam = new RelativeLayout.LayoutParams( android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		relative.setLayoutParams(rtParam);

		// 0 and 2 use HTML and 1 uses an image; any other value adds only the buttons.
		switch (mediaType) {
		case 0:
		case 2:
			htmlTypeSetting(relative);
			break;
		case 1:
		
			imageTypeSetting(relative);

			break;
		}

		createBtn(relative);
		switch (intent.getIntExtra("isdialog", 1)) {
		case 1:
			resize();
			break;
		default:
			break;
		}

	}
	

	private int resID_slide_in_right;
	private int resID_slide_out_right;
	private int resID_slide_in_left;
	private int resID_slide_out_left;
	/**
	 * Ad size in dp from the extras; 0 disables resize.
	 */
	private int width;
	private int height;

	protected void onDestroy() {
		
			 super.onDestroy();			 
			 // A standalone ad also broadcasts close (3) when it is destroyed.
			 if (c_type== 0) {
				 Interstital_Close();
			 }
			 
		
			 if (btn_close != null) {
				 buttonRemove(btn_close);
			 }
			 if (btn_prev != null) {
				 buttonRemove(btn_prev);
			 }
			 if (btn_next != null) {
				 buttonRemove(btn_next);
			 }
			
			 if (myWebView!=null) {
				 myWebView.clearCache(true);
			 }
			 
			 // The last pending request is cancelled unless the user left for a landing page.
			 if(!isLandingGo&&nt!=null){
				 nt.cancel(true);
			 }

		isLandingGo=false;
	}
	
		protected void onResume() {
		// Returning to the activity means any landing launch is over, so cancelling on a later
		// destroy is allowed again.
		isLandingGo=false;
		
		super.onResume();
	}

	
	/**
	 * Sends the same broadcast as sendFlickerEvent(3).
	 */
	private void Interstital_Close(){

		Intent intent = new Intent("com.dorretec.android.action.FLICKER");
		intent.putExtra("opr_type",3);
		sendBroadcast(intent);
		
		
	}
	
	
	/**
	 * Tries two fixed browser packages in turn, then every activity that can view the URL. These
	 * are ordered by sortByValue on their APK's last-modified time, oldest first, and the first
	 * package with a launch intent opens the URL. An empty or null URL, or no launchable match,
	 * does nothing.
	 */
	private void StartBrowserAdvertise(String targetUrl) {
		Intent intent;
		if (targetUrl != null && targetUrl.length() > 0) {
			intent = getPackageManager().getLaunchIntentForPackage("com.android.browser");
			if (intent != null) {
				startActivity(requestBrowser(intent, targetUrl));
			} else {
				intent = getPackageManager().getLaunchIntentForPackage("com.android.chrome");

				if (intent != null) {
					startActivity(requestBrowser(intent, targetUrl));
				} else {
					Map<String, Object> map = new HashMap<String, Object>();

					PackageManager pm = getPackageManager();
					Intent viewIntent = requestBrowser(new Intent(), targetUrl);
					List<ResolveInfo> list = pm.queryIntentActivities(viewIntent, 0);

					if (list.size() > 0) {
						for (ResolveInfo res : list) {
							String key = res.activityInfo.applicationInfo.packageName;
							try {
								ApplicationInfo ai = pm.getApplicationInfo(key, 0);
								File file = new File(ai.sourceDir);
								Long modifyTime = file.lastModified();
								map.put(key, modifyTime);
							} catch (PackageManager.NameNotFoundException e) {
								// An app whose info cannot be read gets Long.MAX_VALUE, which
								// sorts it last.
								map.put(key, Long.MAX_VALUE);
							}
						}
					}

					if (map.size() > 0) {
						@SuppressWarnings("unchecked")
						List<String> keys = sortByValue(map);
						for (String key : keys) {

							if (key != null && key.length() > 0) {
								intent = getPackageManager().getLaunchIntentForPackage(key);

								if (intent != null) {
									intent.setAction(Intent.ACTION_VIEW);
									intent.addCategory(Intent.CATEGORY_BROWSABLE);
									intent.setData(Uri.parse(targetUrl));
									startActivity(intent);
									return;
								}

							}
						}
					} 
				}
			}
		}
	}
	
	
	/*** Network simple SERVER APE */
	public void simpleServerapi(final String url, Message msg) {

		// msg.obj must be a String label, or the cast throws; msg itself is also passed on to
		// RequestSimple.
		final String apiType = (String) msg.obj;
		MzLog.d("sendapi -->"+apiType+" : request");
		
		// Each call builds a new nt and stores it in the field, replacing any earlier one.
		nt = new Nt(this, new Handler(), false,false);	
		nt.setProgressbarListener(progressbarListener);
		RequestSimple task = new RequestSimple(this,	url, msg);
		
		task.setConnectionListener(new OnConnectionListener() {
			
			@Override
			public void onInternetNotSupport(Context ct, RequestNTCommon r, Message msg) {

				MzLog.d("sendapi -->"+apiType+" : onInternetNotSupport");
			}
			
			@Override
			public void onConnection(Context ct, RequestNTCommon.CONNECTION cType, RequestNTCommon r, Message msg) {
				if (cType == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
					
					MzLog.d("sendapi -->"+apiType+" : success");


				} else {
					MzLog.d("sendapi -->"+apiType+" : fail");
				}

			}
		});
		
		nt.execute(task);
		
		
	}
}
