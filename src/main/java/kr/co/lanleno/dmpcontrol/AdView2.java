/*
 * Shows a banner ad as a RelativeLayout that hosts an AdLayout container holding a WebView.
 * Construction reads settings from arguments or XML attributes and restores a device id. It then
 * either starts a load thread or shows a default creative at once. Pages arrive through
 * AdWebViewClient, which reveals the new WebView, fades this view in and destroys the WebView it
 * replaces. Refreshes are delayed messages 101 on the shared handler: scheduleRefresh posts or
 * cancels them, and window focus, window visibility, setVisibility and destroy() pause, shorten,
 * resume or end that cycle.
 */
package kr.co.lanleno.dmpcontrol;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import kr.co.lanleno.dmpcontrol.util.AdUtils;
import kr.co.lanleno.dmpcontrol.util.LoadCallback;
import kr.co.lanleno.dmpcontrol.util.Rotate3dAnimation;
import kr.co.lanleno.dmpcontrol.util.SensorHelper;

public final class AdView2 extends RelativeLayout {
    private static final boolean DEBUG = false;

    private static final String TAG = "LGUDMPAdView";

    /**
     * Milliseconds for each fade-in; retryLoad also derives its default interval from it as 500 ×
     * 40 = 20000 ms.
     */
    private static final int ANIMATION_DURATION = 500;
    /**
     * Depth of the 3D turns as a fraction of the view width, e.g. 0.4 × 480 px gives 192.
     */
    private static final float SCALE_FACTOR = 0.4f;
    /**
     * Floor in milliseconds for a refresh delay kept across a focus loss; see
     * adjustIntervalForLanding.
     */
    private static final int MIN_REMAIN_TIME = 200;

    private static final String FOLDER_NAME = "UAD";
    private static final String FILE_NAME = "uadInfo";
    /**
     * Id given to the close image so it can be found inside the container.
     */
    private static final int CLOSE_BUTTON_ID = 102;

    /**
     * Opaque white in ARGB, used when the XML gives no textColor.
     */
    private static int DEFAULT_TEXT_COLOR = 0xFFFFFFFF;
    private static int DEFAULT_BACKGROUND_COLOR = 0;

    private int textColor;
    private int backgroundColor;
    String slotId;
    String deliveryUrl;
    boolean houseAd;
    private NetworkReceiver networkReceiver;

    boolean closeButtonEnabled = false;

    /**
     * While true, scheduleRefresh posts no refresh; the programmatic constructor sets it and the
     * XML constructor reads it from an attribute.
     */
    private boolean ignoreInterval = false;
    /**
     * Delay in milliseconds for message 101; zero is replaced by 20000 in scheduleRefresh and
     * retryLoad.
     */
    int adInterval = 0;
    /**
     * Counts retries made while no container exists; retryLoad stops at three and nothing here
     * resets it.
     */
    int retryCount = 0;
    boolean largeProgress = false;
    boolean pendingLoad = false;
    private boolean ready = false;
    /**
     * Set once by checkRoaming; while true, loadAd returns without loading.
     */
    private boolean roaming = false;
    /**
     * Set by destroy() and cleared by loadAd(); while true, page callbacks leave the views alone
     * and no refresh is posted.
     */
    boolean stopped = false;
    /**
     * Time the last refresh was posted, or 0; adjustIntervalForLanding reads it to find how much
     * of the interval is left, then clears it.
     */
    private long landingTime = 0;
    String deviceId = "";

    /**
     * Full interval held back while a shortened one sits in adInterval after a focus loss; 0 means
     * nothing is held.
     */
    private int interval;
    AdLayout previousContainer = null;
    /**
     * Held weakly so the bar can be collected once its container leaves the layout;
     * hideProgressBar checks for that.
     */
    private WeakReference<ProgressBar> progressBarRef = null;

    /**
     * WebView on screen; each code path that replaces it destroys the old one first, unless it is
     * the same instance.
     */
    WebView currentWebView = null;

    /**
     * Created at most once by attachTracker until clearTracker drops it.
     */
    private SensorHelper tracker = null;

    AtomicBoolean loading = new AtomicBoolean(false);
    long lastLoadTime = 0L;
    long pollInterval = 1000L;

    private boolean enabled = true;
    AdListener loadListener;

    LoadCallback adCallback = new AdLoadListener(this);
    /**
     * Receives status message 100 from notifyStatus and the delayed message 101 from
     * scheduleRefresh and retryLoad.
     */
    Handler handler = new AdViewHandler(this);
    boolean hidden;
    /**
     * Container on screen, or null; null makes getVisibility report GONE and sends retryLoad down
     * its direct retry branch.
     */
    AdLayout adContainer;
    private int counter;
    private int retryDelay;

    /**
     * Delegates to the XML constructor with no attributes, so slotId stays unset and loadAd() does
     * nothing until setBannerId supplies one.
     */
    public AdView2(Context context) {
	this(context, null, 0);
    }

    public AdView2(Context context, int adMode, int textColor, int backgroundColor, String slotId, boolean houseAd,
	    String deliveryUrl, String adPath) {
	super(context, null, 0);
	
	setClickable(false);
	// Must run before any load, because loadAd consults the roaming flag it sets.
	checkRoaming(context);
	
	ready = true;
	networkReceiver = new NetworkReceiver();
	// Registered here; destroy() or release() must run later to unregister it.
	networkReceiver.register();
	closeButtonEnabled = true;

	// UI Setting
	closeButtonEnabled = true;
	setFocusable(true);
	setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	setClickable(true);
	this.ignoreInterval = true;
	setBackgroundColor(Color.TRANSPARENT);
	largeProgress = true;
	this.textColor = textColor;
	// Replaces the transparent background set a few lines above.
	setBackgroundColor(backgroundColor);

	// An empty slotId leaves the field null, and loadAd() then starts nothing.
	if (!TextUtils.isEmpty(slotId))
		this.slotId = slotId;
	this.houseAd = houseAd;
	this.deliveryUrl = deliveryUrl;

	loadDeviceId();

	// With no default creative a network load starts; otherwise the given path is shown at once
	// and pendingLoad records that.
	if (TextUtils.isEmpty(adPath)) {
	    loadAd();
	} else {
	    pendingLoad = true;
	    createAdView(adPath);
	}
    }

    public AdView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads attributes from the app's own resource namespace, built from its package name; any
     * attribute missing keeps the default declared just below.
     */
    public AdView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, 0);

        setClickable(false);
        String deliveryUrl = null;
        String slotId = "";
        boolean houseAd = false;
        int textColor = DEFAULT_TEXT_COLOR;
        int backgroundColor = 0;
        String defaultAdPath = null;
        
        checkRoaming(context);
        ready = true;
        networkReceiver = new NetworkReceiver();
        networkReceiver.register();
        
        if (attrs != null) {
            String xmlns = "http://schemas.android.com/apk/res/" + context.getPackageName();
            deliveryUrl = attrs.getAttributeValue(xmlns, "deliveryURL");
            slotId = attrs.getAttributeValue(xmlns, "slotID");
            houseAd = attrs.getAttributeBooleanValue(xmlns, "houseAD", false);
            // Colors are read as unsigned ints so a full ARGB value with a high alpha byte still
            // parses.
            textColor = attrs.getAttributeUnsignedIntValue(xmlns, "textColor", DEFAULT_TEXT_COLOR);
            backgroundColor = attrs.getAttributeUnsignedIntValue(xmlns, "backgroundColor", 0);
            ignoreInterval = attrs.getAttributeBooleanValue(xmlns, "ignoreInterval", false);
            closeButtonEnabled = attrs.getAttributeBooleanValue(xmlns, "closeButton", false);
            defaultAdPath = attrs.getAttributeValue(xmlns, "defaultAdPath");

            PhoneInfo.logDebug(TAG, String.format("deliveryURL:%s", deliveryUrl));
            PhoneInfo.logDebug(TAG, String.format("slotID:%s", slotId));
            PhoneInfo.logDebug(TAG, String.format("houseAD:%s", houseAd));
            PhoneInfo.logDebug(TAG, String.format("textColor:%x", textColor));
            PhoneInfo.logDebug(TAG, String.format("backColor:%x", backgroundColor));
            PhoneInfo.logDebug(TAG, String.format("ignoreInterval:%s", ignoreInterval));
            PhoneInfo.logDebug(TAG, String.format("closeButton:%s", closeButtonEnabled));
            PhoneInfo.logDebug(TAG, String.format("defaultAdPath:%s", defaultAdPath));
        }
        
        this.deliveryUrl = deliveryUrl;
        this.textColor = textColor;
        setBackgroundColor(backgroundColor);

        if (!TextUtils.isEmpty(slotId))
            this.slotId = slotId;
        this.houseAd = houseAd;

        loadDeviceId();

        if (TextUtils.isEmpty(defaultAdPath)) {
            loadAd();
        } else {
            pendingLoad = true;
            createAdView(defaultAdPath);
        }
    }

    /* 광고 보여지기 */
    public final void loadAd() {
	// A refresh shortened by a focus loss ends here, so later refreshes use the stored interval again.
	if (interval > 0) {
	    adInterval = interval;
	    interval = 0;
	}
	// An empty or null slotId starts no load. A roaming device also returns without loading,
	// and no retry is scheduled.
	if (!TextUtils.isEmpty(slotId)) {
	    stopped = false;
	    if (roaming)
		return;
	    // ready is set by both full constructors before they load; the other branch reports status
	    // 5 and goes through retryLoad.
	    if (ready) {
		new AdLoadThread(this).start();
	    } else {
		notifyStatus(slotId, 5);
		retryLoad();
	    }
	}
    }

    /**
     * Returns how much of interval is left since the last refresh was posted. Example: interval
     * 20000 posted 5000 ms ago gives 15000; posted 19900 ms ago leaves 100, raised to 200; a
     * clicked ad also gives 200. A negative elapsed time makes remainTime exceed interval, so
     * interval comes back unchanged. Without a landing time or ad element it returns interval as
     * is. Each call with a landing time clears it, so a second call returns interval. adContainer
     * must be non-null whenever landingTime is set.
     */
    int adjustIntervalForLanding(int interval) {
        if ((landingTime > 0) && (adContainer.getAdElement() != null)) {
            int landingTimeElapsed = (int) (System.currentTimeMillis() - landingTime);
            int remainTime = interval - landingTimeElapsed;
            PhoneInfo.logDebug(TAG, "landingTime:" + landingTimeElapsed + "_remainTime:" + remainTime + "_adInterval:" + interval);

            landingTime = 0L;
            if ((remainTime <= MIN_REMAIN_TIME) || adContainer.getAdElement().isClicked()) {
                return MIN_REMAIN_TIME;
            }
            if (remainTime <= interval) {
                return remainTime;
            }
         }
        return interval;
    }

    /* 광고배너용 어플리케이션 수행 */
    public static void showAd(Activity iActivity, int reqCode, String name, boolean isRotate, String phone){
        AdUtils.startLgudmpActivity(iActivity, reqCode, 2, name, false, null);
    }

    /**
     * Same launcher with mode 3, forwarding the delivery URL, house-ad flag and slot.
     */
    private static void showBanner(Activity iActivity, int iActivityRequestCode, String iDeliveryUrl, boolean iIsHouseAd, String iSlotId) {
	AdUtils.startLgudmpActivity(iActivity, iActivityRequestCode, 3,
		iDeliveryUrl, iIsHouseAd, iSlotId);
    }

    /**
     * First half of a flip: shows the container, then turns this whole view from 0 to -90 degrees
     * in 250 ms, accelerating, around its center with depth 0.4 × width. setFillAfter holds it at
     * -90 until the listener, which gets the new WebView and container, acts.
     */
    void animateIn(AdLayout container, WebView newWebView) {

	container.setVisibility(View.VISIBLE);
	final float centerX = getWidth() / 2.0f;
	final float centerY = getHeight() / 2.0f;
	final float depthZ = SCALE_FACTOR * getWidth();

	Rotate3dAnimation rotation = new Rotate3dAnimation(0, -90, centerX, centerY, depthZ, true);
	rotation.setDuration(250);
	rotation.setFillAfter(true);
	rotation.setInterpolator(new AccelerateInterpolator());
	rotation.setAnimationListener(new RevealAnimationListener(this, newWebView, container));

	startAnimation(rotation);
    }

    /**
     * Null is ignored and any exception from destroy() is swallowed.
     */
    static void destroyWebView(WebView wv) {
	if (wv != null) {
	    try {
		wv.destroy();
	    } catch (Exception e) {
	    }
	}
    }

    private void setTextColor(int textColor) {
	this.textColor = textColor;
    }

    /* 헤더 / 푸터 부르기 */
    private void createAdView(String path) {
	try {
	    AdLayout container = new AdLayout(null, getContext(), adCallback);
	    container.setLayoutParams(new LayoutParams(
		    LayoutParams.FILL_PARENT,
		    AdUtils.dpToPx(getContext(), 50.0f)));
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		    LayoutParams.FILL_PARENT,
		    AdUtils.dpToPx(getContext(), 50.0f));
	    params.addRule(RelativeLayout.CENTER_IN_PARENT);

	    WebView wv = new WebView(container.getContext());
	    wv.setFocusable(false);
	    wv.setClickable(false);
	    wv.setLongClickable(false);
	    wv.setVerticalScrollBarEnabled(false);
	    wv.setHorizontalScrollBarEnabled(false);
	    wv.getSettings().setLoadsImagesAutomatically(true);
	    wv.getSettings().setBlockNetworkImage(false);
	    wv.getSettings().setJavaScriptEnabled(true);
	    wv.getSettings().setDomStorageEnabled(true);
	    wv.getSettings().setDefaultTextEncodingName("euc-kr");

	    /* html 페이지인지, 이미지인지 구분 */
	    if (path.endsWith(".jpg") || path.endsWith(".JPG")
		    || path.endsWith(".png") || path.endsWith(".PNG")) {
		wv.loadDataWithBaseURL(path, "<html><head>"
			+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>"
			+ "<meta name=\"viewport\" content=\"user-scalable=no\", width=\"device-width\" />"
			+ "<style type=\"text/css\">"
			+ "body{margin:0;padding:0;}"
			+ "</style>"
			+ "</head>"
			+ "<body align=\"center\">"
			+ "<table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">"
			+ "<tr><td valign=\"middle\" align=\"center\">"
			+ "<img src=\"" + path + "\" width=\"100%\"/>"
			+ "</td></tr></body></html>", "text/html", "euc-kr",
			null);
	    } else {
		wv.loadUrl(path);
	    }

	    wv.setVisibility(View.INVISIBLE);
	    wv.setWebViewClient(new AdWebViewClient());

	    // The same params object serves the WebView and the container, so both get full width, 50
	    // dp height and centering.
	    container.addView(wv, params);
	    addView(container, params);
	    // Added after the WebView so the spinner sits on top until the page ends.
	    addProgressBar(container);

	    // Assigned only after every step above has succeeded.
	    adContainer = container;
	} catch (Exception e) {
	    PhoneInfo.logDebug(TAG, e.toString());
	}
    }

    /* 프로그레스 바 */
    void addProgressBar(AdLayout container) {
	ProgressBar progressBar;

	if (largeProgress) {
	    progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
	} else {
	    progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
	}
	progressBarRef = new WeakReference<ProgressBar>(progressBar);
	RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);

	container.addView(progressBar, progressParams);
    }

    /**
     * Records code as the slot's error status before posting message 100 with the code in arg1, so
     * the status is stored even without a handler. scheduleRefresh reads it back: code 20 with no
     * container stops refreshing.
     */
    void notifyStatus(final String slotId, int code) {
	Message msg = Message.obtain();
	msg.what = 100;
	msg.arg1 = code;

	AdErrorStatus.getInstance(slotId).setErrorCode(code);

	if (handler != null) {
	    handler.sendMessage(msg);
	}
    }

    /**
     * Schedules or cancels the delayed message 101. A refresh is posted only when schedule is
     * true, the interval is positive, the view is not stopped and ignoreInterval is false, and not
     * while no container exists after error code 20. The programmatic constructor sets
     * ignoreInterval, so that path never auto-refreshes from here.
     */
    void scheduleRefresh(boolean schedule) {
	if (handler == null) {
	    return;
	}
	// Zero means unset and becomes 20000 ms; a negative interval stays and blocks scheduling.
	if (adInterval == 0)
	    adInterval = 20000;
	synchronized (this) {
	    // When schedule is true but the view is stopped or ignores intervals, neither branch runs
	    // and a pending message 101 stays queued.
	    if (schedule && (adInterval > 0) && (!stopped) && (!ignoreInterval)) {
		if (adContainer == null) {
		    PhoneInfo.logDebug(TAG, "getError():"
			    + AdErrorStatus.getInstance(slotId).getErrorCode());
		    if (AdErrorStatus.getInstance(slotId).getErrorCode() == 20) {
			adInterval = 0;
			handler.removeMessages(101);
			return;
		    }
		}
		// Removing first keeps at most one message 101 queued; landingTime marks the post for
		// adjustIntervalForLanding.
		handler.removeMessages(101);
		handler.sendEmptyMessageDelayed(101, adInterval);
		landingTime = System.currentTimeMillis();
	    } else if (!schedule || (adInterval == 0)) {
	    	handler.removeMessages(101);
	    }
	}
    }

    /**
     * Creates the tracker only with a container, a non-null view, no tracker yet and a container
     * that reports ready for this view.
     */
    void attachTracker(WebView view) {
	if (adContainer != null) {
	    if ((view != null) && (tracker == null)) {
		if (adContainer.isReady(this)) {
		    tracker = new SensorHelper(getContext(), view);
		}
	    }
	}
    }

    /**
     * Reports the failure to the listener, then reschedules. Without a container it retries at
     * most three times, each after adInterval (20000 ms if unset), posting 101 directly and so
     * skipping the stopped and ignoreInterval checks. With a container it goes through
     * scheduleRefresh and then asks the container to schedule its own refresh.
     */
    final void retryLoad() {
	postUpdate();

	if ((adContainer == null) && (handler != null)) {
	    handler.removeMessages(101);
	    if (retryCount < 3) {
		retryCount++;
		if (adInterval <= 0)
		    adInterval = ANIMATION_DURATION * 40;
		handler.sendEmptyMessageDelayed(101, adInterval);
	    }
	} else {
	    if (adInterval <= 0) {
		adInterval = ANIMATION_DURATION * 40;
	    }
	    scheduleRefresh(true);
	    pauseContainer();
	}
    }

    /**
     * Same reveal as AdWebViewClient.onPageFinished without the stopped check: hides the spinner,
     * shows wv, destroys the old view unless it is wv, then fades this view in over 500 ms.
     */
    void swapWebView(WebView wv) {
	hideProgressBar();

	wv.setVisibility(View.VISIBLE);
	if (currentWebView != wv)
	    destroyWebView(currentWebView);
	currentWebView = wv;

	AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
	animation.setDuration(ANIMATION_DURATION);
	animation.startNow();
	animation.setFillAfter(true);
	animation.setInterpolator(new AccelerateInterpolator());
	animation.setAnimationListener(new FlagResetAnimationListener(this));
	startAnimation(animation);
    }

    /* 헤더 푸터 광고 닫기 버튼 */
    void addCloseButton(AdLayout adContainer) {
	if (adContainer.getAdElement().isReady()) {
	    InputStream inputStream = getClass().getClassLoader().getResourceAsStream("res/drawable-hdpi/lpudmp_res_btn_close.png");
	    ImageView imgClose = AdUtils.createImageView(adContainer, inputStream);
	    if (imgClose != null) {
		RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		footerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		footerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// Build.VERSION.SDK is a string, so it is parsed; levels below 9 get a 32 px top margin.
		int androidVersionNum = Integer.parseInt(Build.VERSION.SDK);
		if (androidVersionNum < 9) {
		    // 안드로이드 2.3 미만
		    footerParams.topMargin = 32;
		}
		adContainer.addView(imgClose, footerParams);
		imgClose.setAlpha(100);
		imgClose.setId(CLOSE_BUTTON_ID);
		imgClose.setOnTouchListener(new ViewFadeTouchListener(this));
		imgClose.setOnClickListener(new MessageClickListener(this));
	    }
	}
    }

    /**
     * Keeps the first id ever stored: it reloads from file and preferences and returns if either
     * gave a non-empty value. Otherwise it overwrites the file on mounted external storage, then
     * writes the private preferences with a synchronous commit, whether or not the file write
     * worked. synchronized stops two callers from both passing the empty check.
     */
    synchronized void saveDeviceId(String deviceId){
	loadDeviceId();
	if ( !this.deviceId.equals(""))
	    return;
	
	this.deviceId = deviceId;
	
	// “/sdcard/UAD/uadInfo”에 키값이 없으면, 
	// 내부 shared preference에 저장된 키값이 사용된다. 	
	//External Storage 사용 가능 여부
	
	String ext = Environment.getExternalStorageState();
	if (Environment.MEDIA_MOUNTED.equals(ext) ) {
	    String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	    File folder = new File(rootDir + File.separator + FOLDER_NAME);
	    File file = new File(rootDir + File.separator + FOLDER_NAME + File.separator + FILE_NAME);

	    FileWriter fw = null;
	    BufferedWriter bw = null;
	    try {
		if ( !folder.isDirectory() )
		    folder.mkdirs();
		fw = new FileWriter(file, false);
		bw = new BufferedWriter(fw);
		bw.write(deviceId);
		PhoneInfo.logDebug(TAG, "DeviceId Saved! " + deviceId);
	    } catch ( Exception e){
		PhoneInfo.logDebug(TAG, "DeviceId[W] >> " + e.getMessage());
	    } finally{		
		// Either writer may be null after an early failure, so each close is wrapped on its own
		// and both are tried.
		try{bw.close();}catch(Exception e){}
		try{fw.close();}catch(Exception e){}
	    }	    
	}
	
	SharedPreferences.Editor editor = getContext().getSharedPreferences("lanleno", Activity.MODE_PRIVATE).edit();
	editor.putString("DeviceId", this.deviceId);
	editor.commit();
	PhoneInfo.logDebug(TAG, "setDeviceId : " + this.deviceId);
	}

    /**
     * Takes the trimmed first line of the external file when storage is mounted, even read-only.
     * If storage is unmounted or the file is absent, empty or unreadable, it falls back to the
     * preferences value, or "" when none was saved.
     */
    private void loadDeviceId(){
	boolean notFound = true;
	
	String ext = Environment.getExternalStorageState();
	if (Environment.MEDIA_MOUNTED.equals(ext) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(ext)) {
	    String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	    File file = new File(rootDir + File.separator + FOLDER_NAME + File.separator
		    + FILE_NAME);

	    FileReader fr = null;
	    BufferedReader br= null;
	    try {
		if ( file.isFile() ){
		    fr = new FileReader( file );
		    br = new BufferedReader(fr, 4096);
		    deviceId = br.readLine().trim();
		    notFound = false;
		    PhoneInfo.logDebug(TAG, "DeviceId Read! " + deviceId);
		}
	    } catch(Exception e){
		PhoneInfo.logDebug(TAG, "DeviceId[R] >> " + e.getMessage());
	    } finally {
		try{ br.close();}catch(Exception e){}
		try{ fr.close();}catch(Exception e){}
	    }
	}

	if ( notFound ){
	    // 1순위 실패 -> shared preference에서 읽음
	    SharedPreferences sprefs = getContext().getSharedPreferences("lanleno", Activity.MODE_PRIVATE);
	    deviceId = sprefs.getString("DeviceId", "");
	}
	
	PhoneInfo.logDebug(TAG, "getDeviceId : " + deviceId);
    }

    private void setLargeProgress(boolean large) {
	largeProgress = true;
    }

    /* flip */
    final class FlipRunnable implements Runnable {
	private AdLayout container;
	private WebView webView;
	final AdView2 outer = AdView2.this;

	public FlipRunnable(AdLayout container,
		WebView webView) {
	    this.container = container;
	    this.webView = webView;
	}

	@Override
	public final void run() {
	    // 남은 컨테이너 숨기기
	    if (previousContainer != null) {
		previousContainer.setVisibility(View.GONE);
	    }
	    
	    // The old WebView is destroyed before the field is reassigned. Reversing these two lines
	    // would destroy the view just shown, as would a second flip to the WebView already current.
	    if (currentWebView != this.webView)
		destroyWebView(currentWebView);
	    currentWebView = this.webView;
	    
	    container.setVisibility(View.VISIBLE);
	    float centerX = getWidth() / 2.0f;
	    float centerY = getHeight() / 2.0f;
	    float depthZ = AdView2.SCALE_FACTOR * getWidth();

	    Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, depthZ, false);
	    rotation.setDuration(250L);
	    rotation.setFillAfter(true);
	    rotation.setInterpolator(new DecelerateInterpolator());
	    rotation.setAnimationListener(new RemoveViewAnimationListener(this));
	    startAnimation(rotation);
	}
    }

    /**
     * Takes effect on the next loadAd(); an empty name makes loads start nothing.
     */
    public final void setBannerId(String name) {
        this.slotId = name;
    }

    private static void setLogEnabled(boolean b) {
	PhoneInfo.setDebugEnabled(b);
    }

    private void setDeliveryUrl(String name) {
        this.deliveryUrl = name;
    }

    /**
     * postUpdate notifies this listener of failures; with none set, failures are not reported.
     */
    public final void setLoadListener(AdListener listener) {
        loadListener = listener;
    }

    /**
     * Gets the text color
     */
    public final int getTextColor() {
        return textColor;
    }

    /**
     * Gets the background color
     */
    public final int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Gets the default banner id
     */
    public final String getBannerId() {
        return slotId;
    }

    /**
     * True only for a non-empty slot while enabled; reloadIfEmpty loads only then.
     */
    private boolean isReady() {
	return (!TextUtils.isEmpty(slotId)) && enabled || false;
    }

    /**
     * Gets the delivery server address
     */
    private String getDeliveryUrl() {
        return deliveryUrl;
    }

    /**
     * Whether the house ad flag is set
     */
    private boolean isHouseAd() {
	return houseAd;
    }

    private boolean isStopped() {
	return stopped;
    }

    private void setIgnoreInterval(boolean ignoreInterval) {
	this.ignoreInterval = true;
    }

    private void setCloseButton(boolean closeButton) {
	this.closeButtonEnabled = true;
    }

    public final void setHouseAd(boolean houseAd) {
        this.houseAd = houseAd;
    }

    /**
     * Sets stopped first so page callbacks still in flight leave views alone. It then drops the
     * slot's status, cancels the refresh, unregisters the receiver with errors ignored, drops the
     * tracker and clears the WebView's cache and history before removing all children.
     * ClearViewsTask goes to a Handler bound to the calling thread's looper, so it runs after the
     * current message.
     */
    public final void destroy() {
	this.loading.set(false);
	this.stopped = true;
	AdErrorStatus.removeInstance(slotId);
	scheduleRefresh(false);
	NetworkReceiver receiver = this.networkReceiver;
	try {
	    getContext().unregisterReceiver(receiver);
	} catch (Exception e) {
	}
	clearTracker();
	if (this.currentWebView != null) {
	    try {
		this.currentWebView.clearCache(true);
		this.currentWebView.clearHistory();
	    } catch (Exception e) {
	    }
	}
	removeAllViews();
	new Handler().post(new ClearViewsTask(this));
    }

    final void hideProgressBar() {
	if (progressBarRef != null) {
	    ProgressBar pb = (ProgressBar) progressBarRef.get();
	    if (pb != null) {
		pb.setVisibility(View.GONE);
	    }
	}
    }

    /**
     * Asks the container to schedule its own refresh; nothing happens without one.
     */
    final void pauseContainer() {
	if (adContainer != null) {
	    adContainer.scheduleRefresh();
	}
    }

    final void clearTracker() {
	if (tracker != null) {
	    tracker = null;
	}
    }

    /**
     * Returns true after reporting status 11 and a listener failure when slotId is null or empty;
     * otherwise returns false with no side effects.
     */
    final boolean handleEmptySlot() {
	boolean result = false;
	
	if ( TextUtils.isEmpty(slotId)){
	    notifyStatus(slotId, 11);
	    postUpdate();
	    result = true;
	}
	
	return result;
    }

    /**
     * Method for AdListener
     */
    private void postUpdate() {
	if (loadListener != null) {
	    try {
		post(new FailedAdNotifier(this));
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    private void resetInterval() {
	adInterval = MIN_REMAIN_TIME;
    }

    private void markLanding() {
	landingTime = System.currentTimeMillis();
    }

    /**
     * Same teardown as destroy() minus stopping, cache clearing and view removal; the receiver is
     * unregistered, so no more connectivity broadcasts arrive.
     */
    private void release() {
	AdErrorStatus.removeInstance(slotId);

	scheduleRefresh(false);
	NetworkReceiver receiver = this.networkReceiver;
	try {
	    getContext().unregisterReceiver(receiver);
	} catch (Exception e) { }
	clearTracker();
    }

    public final void reloadIfEmpty() {
	if (isReady())
	    loadAd();
    }

    /**
     * Sets roaming only when the network country code is not "kr" and the phone reports roaming;
     * an empty code counts as not "kr".
     */
    private void checkRoaming(Context ctx) {
	TelephonyManager tMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	String countryIso = tMgr.getNetworkCountryIso();
	if (!countryIso.equals("kr") && tMgr.isNetworkRoaming()) {
	    roaming = true;
	}
    }

    /**
     * Builds a hidden WebView the way createAdView does and adds it to layout, leaving
     * adContainer, the progress bar and currentWebView alone; AdWebViewClient swaps it in when the
     * page ends.
     */
    private void loadCreative(String uFilePath,
	    AdLayout layout, LayoutParams layoutParams) {

	WebView wv = new WebView(layout.getContext());
	wv.setFocusable(false);
	wv.setClickable(false);
	wv.setLongClickable(false);
	wv.setVerticalScrollBarEnabled(false);
	wv.setHorizontalScrollBarEnabled(false);
	wv.getSettings().setLoadsImagesAutomatically(true);
	wv.getSettings().setBlockNetworkImage(false);
	wv.getSettings().setJavaScriptEnabled(true);
	wv.getSettings().setDomStorageEnabled(true);
	wv.getSettings().setDefaultTextEncodingName("euc-kr");
	if (uFilePath.endsWith(".jpg") || uFilePath.endsWith(".JPG")
		|| uFilePath.endsWith(".png") || uFilePath.endsWith(".PNG")) {
	    wv.loadDataWithBaseURL(
		    uFilePath,
		    "<html><head>"
			    + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>"
			    + "<meta name=\"viewport\" content=\"user-scalable=no\", width=\"device-width\" />"
			    + "<style type=\"text/css\">" + "body{margin:0;padding:0;}"
			    + "</style>"
			    + "</head>"
			    + "<body align=\"center\">"
			    + "<table width=\"100%\" height=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">"
			    + "<tr><td valign=\"middle\" align=\"center\">"
			    + "<img src=\"" + uFilePath
			    + "\" width=\"100%\"/>" + "</td></tr></body></html>",
		    "text/html", "euc-kr", null);
	} else {
	    wv.loadUrl(uFilePath);
	}

	wv.setVisibility(View.INVISIBLE);
	wv.setWebViewClient(new AdWebViewClient());
	layout.addView(wv, layoutParams);
    }

    @Override
    public final int getVisibility() {
	// Reports GONE while no container exists, whatever the real flag; setVisibility relies on
	// this, and getViewVisibility gives the real flag.
	return adContainer == null ? View.GONE : super.getVisibility();
    }

    final int getViewVisibility() {
	return super.getVisibility();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
	super.onWindowFocusChanged(hasWindowFocus);
	if (hasWindowFocus) {
	    // Losing focus cancels the pending refresh and keeps only the remaining part of the
	    // interval, which resume() will schedule once.
	    resume();
	} else {
	    // Cancelled before adjusting, so the shortened delay is posted only later, by resume().
	    scheduleRefresh(false);
	    if (adContainer != null) {
		clearTracker();

		int oldInterval = adInterval;
		// The stored interval waits in interval until loadAd() puts it back.
		if (interval == 0)
		    interval = oldInterval;
		// Example: adInterval 20000 posted 15000 ms ago leaves interval at 20000 and adInterval at
		// 5000; resume() then waits 5000 ms and loadAd() restores 20000.
		oldInterval = adjustIntervalForLanding(oldInterval);
		adInterval = oldInterval;
	    }
	}
    }

    @Override
    protected final void onWindowVisibilityChanged(int visibility) {
	// VISIBLE resumes refreshing and GONE or INVISIBLE pause it; each also calls the parent's
	// attach or detach callback, the pairing attachWindow and detachWindow use.
	switch (visibility) {
	case View.VISIBLE:
	    resume();
	    super.onAttachedToWindow();
	    break;
	case View.GONE:
	case View.INVISIBLE:
	    pause();
	    super.onDetachedFromWindow();
	    break;
	}
	super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public final void setBackgroundColor(int color) {
	// Stored so getBackgroundColor can report it.
	backgroundColor = color;
	super.setBackgroundColor(color);
    }

    /**
     * Does nothing while adInterval is not positive; otherwise attaches the tracker to the current
     * WebView and posts a refresh.
     */
    private void resume() {
	if (adInterval > 0) {
	    attachTracker(currentWebView);
	    scheduleRefresh(true);    
	}
    }

    /**
     * Hands this view to the container and drops the tracker; the refresh is cancelled even with
     * no container.
     */
    private void pause() {
	if (adContainer != null) {
	    adContainer.bindView(this);
	    clearTracker();
	}
	scheduleRefresh(false);
    }
    
    private void attachWindow() {
	resume();
	super.onAttachedToWindow();
    }

    private void detachWindow() {
	pause();
	super.onDetachedFromWindow();
    }

    @Override
    public final void setVisibility(int visibility) {
	// Comes from the overridden getVisibility, so it is GONE whenever no container exists.
	// Example: no container, set VISIBLE gives shown views and no load; container present and
	// INVISIBLE, set VISIBLE calls loadAd(); container shown, set INVISIBLE cancels the refresh
	// and removes the container. Repeating the current value does nothing.
	int oldVisibility = getVisibility();
	PhoneInfo.logDebug(TAG, "setVisibility >>>>>>> 1");
	if (oldVisibility != visibility) {
	    PhoneInfo.logDebug(TAG, "setVisibility >>>>>>> 2");
	    // Shares its lock with scheduleRefresh and saveDeviceId.
	    synchronized (this) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
		    getChildAt(i).setVisibility(visibility);
		}
		PhoneInfo.logDebug(TAG, "setVisibility >>>>>>> 3");
		super.setVisibility(visibility);
		
		if ((oldVisibility == GONE) && (visibility == VISIBLE)) {
		    // 광고가 없던 상태에서 보이게 될 때는 그대로 둠
		} else if (visibility == VISIBLE) {
		    PhoneInfo.logDebug(TAG, "setVisibility >>>>>>> 4");
		    loadAd();
		} else {
		    PhoneInfo.logDebug(TAG, "setVisibility >>>>>>> 5");
		    scheduleRefresh(false);
		    removeView(adContainer);
		    adContainer = null;
		    invalidate();
		}
	    }
	}
	PhoneInfo.logDebug(TAG, "setVisibility >>>>>>> 6");
    }
    
    /**
     * Reveals a page once it finishes or fails, so an error page appears the same way as a loaded
     * one. Both callbacks are skipped once destroy() has set stopped, and links keep
     * WebViewClient's default handling.
     */
    final class AdWebViewClient extends WebViewClient {
	private AdView2 owner;

	private AdWebViewClient() {
	    this.owner = AdView2.this;
	}

	@Override
	public final void onPageFinished(WebView wv, String url) {
	    if (!this.owner.stopped) {
		this.owner.hideProgressBar();
		wv.setVisibility(View.VISIBLE);
		if (this.owner.currentWebView != wv)
		    AdView2.destroyWebView(this.owner.currentWebView);
		this.owner.currentWebView = wv;
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(ANIMATION_DURATION);
		animation.startNow();
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new FlagResetAnimationListener(this.owner));
		this.owner.startAnimation(animation);
	    }
	}

	@Override
	public final void onReceivedError(WebView wv, int category, String desc, String strUrl) {
	    if (!this.owner.stopped) {
		this.owner.hideProgressBar();
		wv.setVisibility(View.VISIBLE);
		if (this.owner.currentWebView != wv)
		    AdView2.destroyWebView(this.owner.currentWebView);
		this.owner.currentWebView = wv;
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(ANIMATION_DURATION);
		animation.startNow();
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new FlagResetAnimationListener(this.owner));
		this.owner.startAnimation(animation);
	    }
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView wv, String strUrl) {
	    return super.shouldOverrideUrlLoading(wv, strUrl);
	}
    }

    /**
     * Registered for connectivity broadcasts by each full constructor; failures to register or
     * unregister are swallowed, so unregistering twice does not throw.
     */
    final class NetworkReceiver extends BroadcastReceiver {

	private NetworkReceiver() {
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
	}

	public final void register() {
	    IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	    try {
		getContext().registerReceiver(this, filter);
	    } catch (Exception e) {
	    }
	}

	public final void unregister() {
	    BroadcastReceiver receiver = this;
	    try {
		getContext().unregisterReceiver(receiver);
	    } catch (Exception e) {
	    }
	}
    }
}
