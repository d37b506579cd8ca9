/*
 * Runs a startup gate before the host app continues. The constructor reads the version code,
 * checks that READ_PHONE_STATE is declared, that the GCM receiver is registered and that the
 * device is not rooted. Then it either shows a debug notice that triggers the version request when
 * dismissed, or calls requestAppVersionCheck() at once. VersionResponseHandler takes the reply and
 * either calls onPass() or shows update dialogs whose dismiss listeners open the store and call
 * onStop(). setListener must be called before any reply or dismissal arrives, because notifyPass
 * and notifyStop dereference listener. The static RSA/SHA1 helpers are separate from this flow.
 */
package tordalix.app.libs.license;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import tordalix.app.libs.HandaApplication;
import tordalix.app.libs.billing.Base64Decoder;
import tordalix.app.libs.billing.Base64DecoderException;
import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.http.HttpProtocol;
import tordalix.app.libs.http.RootChecker;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LicenseChecker {
	
	/**
	 * Receives the outcome: onPass() when the installed version is current, onStop() after a
	 * failure dialog or a store redirect.
	 */
	public interface Listener {
		public static String origWidthKey = "origWidth";
		public static String origHeightKey = "origHeight";
		public static String dateTimeKey = "dateTime";
		public static String schTitleKey = "schTitle";
		public static String schDetailKey = "schDetail";
		public static String thumbnailKey = "thumbnail";
		public static String schAlarmKey = "schAlarm";
		
		public static final int STATUS_NONE = 0;
		public static final int STATUS_PASS = 1;
		public static final int STATUS_STOP = 2;
		public static final int STATUS_RETRY = 3;
		
        public static String adsKey = "ads";
        public static String versionKey = "version";
        public static String resultCodeKey = "resultCode";
        
        public static String deviceIdKey = "deviceId";
        public static String adKey = "ad";
        public static String slotIdKey = "slotID";
        public static String intervalKey = "interval";
        public static String isFreeKey = "isFree";
        public static String contentsKey = "contents";
        public static String typeKey = "type";
        public static String iconKey = "icon";
        public static String beginKey = "begin";
        public static String dpTimeKey = "dpTime";
        public static String dpTypeKey = "dpType";
        public static String bannerKey = "banner";
        public static String urlKey = "url";
        public static String urlWfKey = "urlWF";
        public static String url3gKey = "url3G";
        public static String url4gKey = "url4G";
        public static String logUrl1Key = "logUrl1";
        public static String logUrl2Key = "logUrl2";
        public static String landingTypeKey = "landingType";
        
		public abstract void onPass();
		public abstract void onStop();
		
	}
	private int checkCount;
	private int retryCount;
	Context context;
	private Handler responseHandler;
	Listener listener;
	
	public LicenseChecker(){
		
	}
	
	public LicenseChecker(Context context)
	{
		// Handler() binds to the calling thread's Looper, so the constructor must run on a Looper
		// thread such as the main thread, and replies are handled there. It is created first so
		// requestAppVersionCheck, which may be called later in this constructor, has a handler to
		// register.
		responseHandler = new VersionResponseHandler(this);
		
		this.context = context;
		
		PackageManager pm = context.getPackageManager();
		
		packageName = context.getApplicationInfo().packageName;
		try {
			// On failure the stop dialog is shown and the constructor returns early, so none of
			// the later checks run; dismissing that dialog leads to onStop().
			versionCode = pm.getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			MessageDialog dlg = new MessageDialog(this.context, "버전 확인에 실패하였습니다.", false);
			dlg.setOnDismissListener(new StopOnDismissListener(this));
			dlg.show();
			return;
		}
		
		PackageInfo packageInfo;
		String[] rps;
		
		try {
		   // requestedPermissions lists what the manifest declares, not what the user granted. It
		   // is null when nothing is declared, which leads to the final else branch.
		   packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
		   rps = packageInfo.requestedPermissions;
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		    rps = null;
		}
		
		if (rps != null) 
		{
			String[] needs = new String[] {
			"android.permission.READ_PHONE_STATE"};
			
			List<String> deniedList = new ArrayList<String>();
			// Collects each required permission missing from the manifest list; with one entry
			// here, deniedList holds zero or one item.
			for(int i = 0 ; i < needs.length; i++){
				boolean granted = false;
				for(String str : rps){
					if(needs[i].equals(str)){
						granted = true;
						break;
					}
				}
				if(!granted){
					deniedList.add(needs[i]);
				}
			}
			
			if(deniedList.size() > 0){
				Iterator iter = deniedList.iterator();
				String message = "";
				while(iter.hasNext()){
					// Builds for example "<android.permission.READ_PHONE_STATE>". This dialog and
					// the other failure dialogs below have no dismiss listener, so neither onPass
					// nor onStop is called on those paths.
					message += "<"+iter.next()+">";
				}
				
				new MessageDialog(context, "need permission : "+message, false).show();
			}else {
			    Intent checkIntent = new Intent("com.google.android.c2dm.intent.RECEIVE");
			    
			    boolean hasFound = false;
			    
			    PackageManager pm2 = context.getPackageManager();
			    
			    int queryFlag = PackageManager.GET_INTENT_FILTERS | PackageManager.GET_RESOLVED_FILTER;
			    // Looks among receivers for the c2dm RECEIVE action for one in this package whose
			    // class name exactly matches the GCM receiver; a matching receiver in another
			    // package does not count.
			    List<ResolveInfo> matches = pm2.queryBroadcastReceivers(checkIntent, queryFlag);
			    for (ResolveInfo resolveInfo : matches) {
			    	if (packageName.equals(resolveInfo.activityInfo.packageName)
			    			&& resolveInfo.activityInfo.name
			    			.equals("com.google.android.gcm.GCMBroadcastReceiver")) {
			    		hasFound = true;
			    		break;
			    	}
			    }
			    if (!hasFound) {
			    	new MessageDialog(context, "Must add " + "com.google.android.gcm.GCMBroadcastReceiver" +" to manifest!", false).show();
			    }else{
			    	// The checks run in a fixed order: permission, receiver, root, then build
			    	// mode; only the last step leads to a version request.
			    	if (RootChecker.isRooted()){
		            	new MessageDialog(context, "루팅된 단말기에서는 앱을 이용하실 수 없습니다.", false).show();
		            }else{
			    		// A build mode containing "debug" shows a notice first and requests the
			    		// version only after it is dismissed; any other mode requests it
			    		// immediately.
			    		if(HandaApplication.class.cast(context.getApplicationContext()).getSettings().getBuildMode().contains("debug")){
			    			MessageDialog dlg = new MessageDialog(context ,"개발서버 입니다.", false );
			    			dlg.setOnDismissListener(new RecheckOnDismissListener(this));
			    			dlg.show();
			    		}else{
			    			requestAppVersionCheck();
			    		}
			    	} 
			    }
			}
		} else {
			new MessageDialog(context, "get permission is fail", false).show();
		}
	}
	String packageName;
	int versionCode;
    
	private static final String logTag = "IABUtil/Security";
	private static final String rsaAlgorithm = "RSA";
	private static final String signatureAlgorithm = "SHA1withRSA";
	
	/**
	 * Decodes the Base64 text into X.509 bytes and builds an RSA public key. Bad Base64 or key
	 * bytes become IllegalArgumentException and a missing RSA provider becomes RuntimeException,
	 * so callers face no checked exceptions.
	 */
	public static PublicKey decodePublicKey(String key) {
		try {
			byte[] decodedKey = Base64Decoder.decode(key);
			KeyFactory keyFactory = KeyFactory.getInstance(rsaAlgorithm);
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeySpecException e) {
			Log.e(logTag, "Invalid key specification.");
			throw new IllegalArgumentException(e);
		} catch (Base64DecoderException e) {
			Log.e(logTag, "Base64 decoding failed.");
			throw new IllegalArgumentException(e);
		}
	}
	
	/**
	 * Fills an HttpProtocol request with the package name, device id, name and OS version, and
	 * registers responseHandler before setMethod("chk.app.ver"). A reply given to that handler is
	 * processed by VersionResponseHandler.
	 */
	final void requestAppVersionCheck() {
		HttpProtocol protocol = new HttpProtocol(context);

		// "google" is tested first, so a market value containing both substrings gets
		// device=android; a value matching neither adds no device parameter.
		if(HandaApplication.class.cast(context.getApplicationContext()).getSettings().getMarket()
				.indexOf("google") != -1){
            protocol.addParam("device", "android");
		}
		else if(HandaApplication.class.cast(context.getApplicationContext()).getSettings().getMarket()
				.indexOf("tstore") != -1){
            protocol.addParam("device", "tstore");
		}
		
        protocol.addParam("app_name", packageName);
        protocol.addParam("device_id", HttpProtocol.getDeviceUuid(context));
        protocol.addParam("device_name", HttpProtocol.getDeviceName(context));
        protocol.addParam("device_os_ver", HttpProtocol.getOsVersion(context));

        protocol.setSuccessHandler(responseHandler);
        
        protocol.setMethod("chk.app.ver");
	}
	
	/**
	 * Returns false for any empty argument before decoding. A malformed key is not caught here, so
	 * the IllegalArgumentException from decodePublicKey reaches the caller.
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData,
			String signature) {
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) ||
				TextUtils.isEmpty(signature)) {
			Log.e(logTag, "Purchase verification failed: missing data.");
			return false;
		}

		PublicKey key = decodePublicKey(base64PublicKey);
		if (!verifySignature(key, signedData, signature)) {
			Log.w(logTag, "signature does not match data.");
			return false;
		}
		return true;
	}
	
	public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
		try {
			Signature sig = Signature.getInstance(signatureAlgorithm);
			sig.initVerify(publicKey);
			// getBytes() uses the platform default charset, so signedData must encode to the same
			// bytes that were signed.
			sig.update(signedData.getBytes());
			if (!sig.verify(Base64Decoder.decode(signature))) {
				Log.e(logTag, "Signature verification failed.");
				return false;
			}
			return true;
		} catch (NoSuchAlgorithmException e) {
			Log.e(logTag, "NoSuchAlgorithmException.");
		} catch (InvalidKeyException e) {
			Log.e(logTag, "Invalid key specification.");
		} catch (SignatureException e) {
			Log.e(logTag, "Signature exception.");
		} catch (Base64DecoderException e) {
			Log.e(logTag, "Base64 decoding failed.");
		}
		// Every checked failure, such as bad signature Base64, a bad key or a verification error,
		// is logged and reported as false rather than thrown.
		return false;
	}
	
	/**
	 * Set by VersionResponseHandler from the reply's app_name2; when present, it replaces
	 * packageName before a store page is opened.
	 */
	String newAppName;
	
	final void notifyPass() {
		listener.onPass();
	}
	
	final void notifyStop() {
		listener.onStop();
	}
	
	public final void setListener(Listener aListener) {
		listener = aListener;
	}

	/**
	 * Does the same store redirect as UpdateOnDismissListener. packageName is overwritten
	 * permanently, and notifyStop() is always called, even when no market branch matched and no
	 * activity started.
	 */
	final void openStoreAndStop( ) {

		if (newAppName != null) {
			packageName = newAppName;
		}
		if(HandaApplication.class.cast(context.getApplicationContext()).getSettings().getMarket()
				.indexOf("google") != -1){
	    	
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.addCategory(Intent.CATEGORY_DEFAULT);
	        StringBuilder strBuf = new StringBuilder();
	        strBuf.append("market://details");
	        strBuf.append("?id=");
	        strBuf.append(packageName);
	        
	        intent.setData(Uri.parse(strBuf.toString()));
	        
	        context.startActivity(intent);
		}
		else if(HandaApplication.class.cast(context.getApplicationContext()).getSettings().getMarket()
				.indexOf("tstore") != -1){
	        StringBuilder intentTitle = new StringBuilder();
	        
	        Intent it = new Intent();
	        it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        // The store app is addressed by explicit package and class name with the fixed
	        // COLLAB_ACTION action. The product path is passed as bytes, for example
	        // PRODUCT_VIEW/com.example.app/0.
	        it.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
	        it.setAction("COLLAB_ACTION");

	        intentTitle.append("PRODUCT_VIEW/");
	        intentTitle.append(packageName+"/");
	        intentTitle.append("0");
	        
	        byte urlBuf[] = intentTitle.toString().getBytes();
	        it.putExtra("com.skt.skaf.COL.URI", urlBuf);
	        it.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
	         
	        context.startActivity(it);
	         
		}
	    
		notifyStop();
		
		
	}
}
