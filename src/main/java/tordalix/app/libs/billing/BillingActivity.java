/*
 * Runs in-app payments for one of two markets, picked by the settings' market string. With
 * "google" it binds the in-app billing service, sets up IabHelper, queries the inventory and then
 * consumes owned products one at a time. With "tstore" it loads IapPlugin and sends payment
 * requests through it. The listener and handler fields each hold this activity and read or write
 * its shared state: inventory, inventoryIndex, purchaseStatus, extraParams, serverHost, apiPath
 * and currentPurchase. Setup happens in onCreate and teardown in onDestroy, so the purchase
 * methods rely on iabHelper or iapPlugin already being set for the active market.
 */
package tordalix.app.libs.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.helper.PaymentParams;

import tordalix.app.libs.HandaApplication;
import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.http.HttpProtocol;
import tordalix.app.libs.license.AuthMember;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 인앱빌링과 관련된 작업을 수행한다.
 */
public final class BillingActivity extends Activity	{
	/**
	 * Names of files inside the iab_log directory on external storage. uploadLogs and
	 * deleteLogFile resolve these names against that directory, and the two upload handlers delete
	 * files by these names.
	 */
	public static String logFileName = "log";
	public static String missedLogFileName = "log_missed";
	/**
	 * Static so that the static uploadLogs can use it without an instance. It deletes the "log"
	 * file when the server reply has result true.
	 */
	private static Handler logUploadHandler = new LogUploadHandler();	// log 파일 업로드 결과 핸들러
	private static Handler missedLogUploadHandler = new MissedLogUploadHandler();	// log_missed 파일 업로드 결과 핸들러
	private IInAppBillingService billingService;
	public IabHelper iabHelper;
	/**
	 * Set by purchaseInApp or purchaseSubscription just before startTstorePayment, which reads it
	 * as the product ID for the payment request.
	 */
	private String pendingItemId;	// TStore 결제에 사용할 상품 ID
	/**
	 * Filled in onCreate from the settings' product IDs, and only for the "google" market.
	 * PurchaseCheckHandler walks this array by position.
	 */
	String[] ownedSkus = null;
	/**
	 * Position in ownedSkus where PurchaseCheckHandler resumes. It is reset to 0 after each
	 * successful inventory query, moved past each SKU sent for consumption, and set to -1 once no
	 * owned purchase remains.
	 */
	int inventoryIndex = 0;
	/**
	 * Maps each SKU sent for consumption to its purchase's purchased flag, as recorded by
	 * PurchaseCheckHandler.
	 */
	HashMap<String, Boolean> purchaseStatus = new HashMap<String, Boolean>();
	/**
	 * Key/value pairs copied as params into every verification request: first sends, retries and
	 * the tstore verification. A repeated key replaces the earlier value.
	 */
	HashMap<String, String> extraParams = new HashMap<String, String>();
	/**
	 * The purchase most recently passed to sendPurchaseToServer.
	 */
	Purchase currentPurchase;
	/**
	 * The last successful inventory query result, stored by InventoryListener and read by
	 * PurchaseCheckHandler.
	 */
	Inventory inventory;
	protected AuthMember.AuthListener progressListener = null;	// 외부에서 받기 위한 리스너
	// 아래 아이템들은 결제 결과를 서버로 전송하기 위해 저장한다.
	protected String serverHost = null;
	/**
	 * When this or serverHost is null, HttpProtocol is left with whatever host or path it already
	 * has.
	 */
	protected String apiPath = null;
	/**
	 * Set only in onCreate for the "tstore" market. It stays null if loading the plugin throws
	 * NoClassDefFoundError or ExceptionInInitializerError, which is why onDestroy checks it.
	 */
	private IapPlugin iapPlugin;
	
    /**
     * Uses the same check and dialog as the block in onCreate. The "exist_payment_info" flag stays
     * true until PaymentResponseHandler sees a successful verification. Confirming the dialog lets
     * RetryDismissListener resend the stored signed data.
     */
    private void showPendingPaymentDialog()	{
    	boolean exist;
    	SharedPreferences prefs;
    	
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	// Defaults to false, so nothing is shown when no payment was ever stored.
    	exist = prefs.getBoolean("exist_payment_info", false);
    	
    	
    	if (exist == true)	{
    		MessageDialog dialog;
    		
    		dialog = new MessageDialog(this, "결제되었지만 지급되지 않은 항목이있습니다.\n재지급 요청을 하시겠습니까?", true);
            dialog.setOnDismissListener(new RetryDismissListener(this, dialog, prefs));
    		dialog.show();
    	}
    	
    	return;
    }
    
    // 결제 성공 후, 결과를 서버로 전송한다.
    void sendPurchaseToServer(Purchase p)	{
    	HttpProtocol s;
    	SharedPreferences prefs;
    	
    	// The argument is only kept for later use. The request itself is built from the
    	// signed_data and signature saved in default preferences, not from the fields of p.
    	currentPurchase = p;
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);

    	new StringBuilder("process=send info to server data=").append(prefs.getString("signed_data", ""));

    	s = new HttpProtocol(this);

    	if (this.serverHost != null) s.setServerHost(this.serverHost);
    	if (this.apiPath != null) s.setPath(this.apiPath);
		// extraParams are added before the signed data and signature.
		Iterator<String> iter = extraParams.keySet().iterator();
				
		while (iter.hasNext())
		{
			String key = iter.next();
			s.addParam(key,extraParams.get(key));
		}
    	
    	// An empty string is sent when nothing was stored.
    	s.addParam("signed_data", prefs.getString("signed_data", ""));
    	s.addParam("signature", prefs.getString("signature", ""));
    	
    	// Every HttpProtocol use in these files sets the params and the success handler before
    	// calling setMethod. verifyHandler clears the stored payment when the reply's result is
    	// true.
    	s.setSuccessHandler(verifyHandler);
    	s.setMethod("inapp.pay.verify");
    	
    	return;
    }
    
    private static boolean isValidPurchase(Purchase p)	{
    	return true;
    }
   
    // ServiceConnection 객체는 bindService 함수를 통해 연결된 서비스의 Binder 객체를 전달받기 위해 사용되는 인터페이스
    private ServiceConnection billingServiceConnection = new BillingServiceConnection(this);

    // 결제 결과를 받기 위한 인터페이스
    private IabHelper.OnPurchaseFinishedListener purchaseListener = new PurchaseFinishedListener(this);
    // 인벤토리 정보를 받기 위한 인터페이스
    IabHelper.QueryInventoryFinishedListener inventoryListener = new InventoryListener(this);
    /**
     * Receives message 0 from InventoryListener after a successful query. It then consumes owned
     * SKUs starting from inventoryIndex.
     */
    Handler queryHandler = new PurchaseCheckHandler(this);
    // 승인 처리를 끝낸 후 상품을 소비 처리하기 위해 사용한다.
    IabHelper.OnConsumeFinishedListener consumeListener = new ConsumeFinishedListener(this);
    // 승인 결과를 전달받기 위해 사용되는 핸들러
    Handler verifyHandler = new PaymentResponseHandler(this);
    
	private void setProgressListener(AuthMember.AuthListener listener)	{
		this.progressListener = listener;
		
		return;
	}
	
	private void setApiPath(String s)	{
		this.apiPath = s;
		
		return;
	}

	private void setServerHost(String s)	{
		this.serverHost = s;
		
        return;
	}

	/**
	 * Values stored here go out with every later verification request.
	 */
	private void putExtraParam(String key, String value)
	{
		extraParams.put(key, value);
	}

	private HashMap<String, Boolean> getPurchaseStatus()
	{
		return purchaseStatus;
	}
	/**
	 * Returns this app's versionCode from its package info, or 0 if the app's own package is not
	 * found.
	 */
	private int getVersionCode()	{
    	PackageManager pm;
    	String name;
    	PackageInfo info;
		int code = 0;
		
		pm = this.getPackageManager();
		name = this.getApplicationInfo().packageName;
		try {
			info = pm.getPackageInfo(name, 0);
			code = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) { }
		
		return code;
	}
    
    /**
     * Picks the market by substring. "google" is checked first, so a market string containing both
     * names takes the google path; a string containing neither does nothing. The google path
     * launches type "inapp" with request code 10001, and the result returns through
     * onActivityResult to purchaseListener. An IabException is only printed.
     */
    private void purchaseInApp(String productId) {
    	if (((HandaApplication)this.getApplicationContext()).getSettings().getMarket().indexOf("google") != -1)    	{
    		for (String key : extraParams.keySet()) new StringBuilder("process=buyItem function setted param=").append(String.format("[key : %s, value : %s]", key, extraParams.get(key)));
    		iabHelper.asyncInProgress = false;
    		try {
				iabHelper.launchPurchaseFlow(this, productId, "inapp", null, 10001, purchaseListener, "");
			} catch (IabException e) {
				e.printStackTrace();
			}
    	}
    	else if (((HandaApplication)this.getApplicationContext()).getSettings().getMarket().indexOf("tstore") != -1)    	{
    		pendingItemId = productId;
    		startTstorePayment();
    	}
    
        return;
    }
    
    /**
     * Works like purchaseInApp but with type "subs". The toast shown when subscriptions are
     * unsupported does not stop the flow; launchPurchaseFlow is still called.
     */
    private void purchaseSubscription(String productId) {
    	if (((HandaApplication)this.getApplicationContext()).getSettings().getMarket().indexOf("google") != -1)    	{
	        if (!iabHelper.subscriptionsSupported()) {
	            Toast.makeText(getApplicationContext(), "Subscriptions not supported on your device yet. Sorry!", Toast.LENGTH_SHORT).show();
	        }
    		for (String key : extraParams.keySet()) new StringBuilder("process=buyItem function setted param=").append(String.format("[key : %s, value : %s]", key, extraParams.get(key)));
    		iabHelper.asyncInProgress = false;
    		try {
				iabHelper.launchPurchaseFlow(this, productId, "subs", null, 10001, purchaseListener, "");
			} catch (IabException e) {
				e.printStackTrace();
			}
    	}        
    	else if (((HandaApplication)this.getApplicationContext()).getSettings().getMarket().indexOf("tstore") != -1)    	{
    		pendingItemId = productId;
    		startTstorePayment();
    	}
    	return;
    }
    
	/**
	 * Builds PaymentParams from the settings' app ID and pendingItemId, with an empty product
	 * name, BP info and tid. The reply arrives in PurchaseRequestCallback. Returns false only when
	 * sendPaymentRequest returns null. Otherwise it returns true, because requestID is a fixed
	 * non-empty string.
	 */
	private boolean startTstorePayment() {
		  PaymentParams parameter = new PaymentParams.Builder(((HandaApplication)this.getApplicationContext()).getSettings().getTstoreAppId(), pendingItemId)
		  													.addProductName("")
		  													.addBpInfo("")
		  													.addTid("")
		  													.build();

		  Log.d("HandaIabManager", "parameter:" + parameter);
		  String requestID = "req.id"; 

		  if (iapPlugin.sendPaymentRequest(new PurchaseRequestCallback(this), parameter) == null) {
		    return false;
		  }

		  if(requestID == null) {
		    return false;
		  }else{
			  if(requestID.length()==0) {
				  return false;
			  }else{
				  return true;
			  }
		  }

	}    
    
    // 결과를 받기 위한 메소드
    @Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	if (requestCode != 10001 && resultCode == Activity.RESULT_OK)	{
	        int responseCode = parseResponseCode(intent); 
	        if (responseCode == 0)	{
		    	String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
		        String dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");
		        new StringBuilder("purchase_data:").append(purchaseData).append("\tdata signature:").append(dataSignature);
	        }    		
    	}
    	
    	// Gives iabHelper the first chance at the result. super is called only when iabHelper
    	// exists and reports the result as unhandled. With no iabHelper, as on the "tstore" path,
    	// nothing further happens.
    	if (iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, intent) == false) super.onActivityResult(requestCode, resultCode, intent);
    	
        return;
    }

	/**
	 * On the "google" path it loads the product IDs, offers to retry an undelivered payment, binds
	 * the billing service, and starts IabHelper setup; SetupListener then queries the inventory.
	 * On the "tstore" path it loads IapPlugin in "development" mode when the build mode contains
	 * "debug", and in "release" mode otherwise.
	 */
	@Override
    protected final void onCreate(Bundle instance)	{
    	super.onCreate(instance);
    	if (((HandaApplication)this.getApplicationContext()).getSettings().getMarket().indexOf("google") != -1)
    	{
    		ownedSkus = ((HandaApplication)this.getApplicationContext()).getSettings().getProductIds();

    		//  결제 정보가 있으면 재승인 요청 화면
    		SharedPreferences prefs;
    		prefs = PreferenceManager.getDefaultSharedPreferences(this);
    		boolean exist = prefs.getBoolean("exist_payment_info", false);
    		
    		if (exist == true)	{
        		MessageDialog dialog;
        		
        		dialog = new MessageDialog(this, "결제되었지만 지급되지 않은 항목이있습니다.\n재지급 요청을 하시겠습니까?", true);
                dialog.setOnDismissListener(new RetryDismissListener(this, dialog, prefs));
        		dialog.show();
        	}
    		
    		// A failure to bind is only printed. IabHelper setup below still runs.
    		try {
    			// Attempt to bind to the service
    			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    			serviceIntent.setPackage("com.android.vending");
    			bindService(serviceIntent, billingServiceConnection, Context.BIND_AUTO_CREATE);
    		} catch(Throwable t){
    			t.printStackTrace();
    		}   		
    		iabHelper = new IabHelper(this, ((HandaApplication)this.getApplicationContext()).getSettings().getPublicKey());
    		 iabHelper.startSetup(new SetupListener(this));
    	}
    	else if (((HandaApplication)this.getApplicationContext()).getSettings().getMarket().indexOf("tstore") != -1)
    	{
		    try{
		    	
		    	if (((HandaApplication)this.getApplicationContext()).getSettings().getBuildMode().contains("debug"))
	    			iapPlugin = IapPlugin.getPlugin(this, "development");
		    	else
					iapPlugin = IapPlugin.getPlugin(this, "release");

		     }catch (NoClassDefFoundError e) {
			       e.printStackTrace();
			}catch (ExceptionInInitializerError e) {
				 e.printStackTrace();
			}
    		
    	}
        return;
    }    

    /**
     * Releases the plugin, disposes the helper and unbinds the service. iabHelper is set to null
     * last, so SetupListener and InventoryListener callbacks that arrive afterwards see null and
     * return early.
     */
    @Override
	protected final void onDestroy(){
    	super.onDestroy();
		if( iapPlugin != null ){
		    iapPlugin.exit();	// 결제 모듈 종료
		} 
		
        if (iabHelper != null)	{
            try {
				iabHelper.dispose();
			} catch (IabException e) {
				e.printStackTrace();
			}
        }
        // unbindService throws IllegalArgumentException for a connection that was never bound, as
        // on the "tstore" path. The Throwable catch absorbs this.
        try {
            if (billingServiceConnection != null) {
                unbindService(billingServiceConnection);
            }
        } catch(Throwable t){
            t.printStackTrace();
        }
        
        iabHelper = null;
        
        return;
    }
    
    /**
     * Reads RESPONSE_CODE from the extras. A missing code counts as 0, an Integer is returned as
     * is, and a Long is narrowed to int (a Long 7 gives 7). Any other type throws
     * RuntimeException.
     */
    private static int parseResponseCode(Intent intent) {
        Bundle bundle = intent.getExtras();
        
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) {
            return 0;
        }
        else if (code instanceof Integer) {
            return((Integer)code).intValue();
        }
        else if (code instanceof Long) {
            return(int)((Long)code).longValue();
        }
        else {
            throw new RuntimeException("Unexpected type for intent response code: " + code.getClass().getName());
        }
    }
    static void flushLogs() {

    }

    /**
     * Uploads "log" and then "log_missed" from the iab_log directory, but only the files that
     * exist. Each upload runs without a progress display and has its own handler, which deletes
     * that file when the server reports result true.
     */
    private static void uploadLogs(Context context) {
        File rootDir;
        File logFile;
        HttpProtocol s;

        rootDir = new File(Environment.getExternalStorageDirectory() + "/iab_log");
        logFile = new File(rootDir, logFileName);
        if (logFile.exists() == true) {
            s = new HttpProtocol(context);
            s.setShowProgress(false);
            s.setFile(logFile, 0);
            s.setSuccessHandler(logUploadHandler);
            s.setMethod("upload.log");
        }

        logFile = new File(rootDir, missedLogFileName);
        if (logFile.exists() == true) {
            s = new HttpProtocol(context);
            s.setShowProgress(false);
            s.setFile(logFile, 0);
            s.setSuccessHandler(missedLogUploadHandler);
            s.setMethod("upload.log");
        }

    }
    
    // 로그 화일을 지운다.
    static void deleteLogFile(String name)	{
        File rootDir;
        File logFile;

        rootDir = new File(Environment.getExternalStorageDirectory() + "/iab_log");
		logFile = new File(rootDir, name);
		logFile.delete();
		
    	return;
    }
}
