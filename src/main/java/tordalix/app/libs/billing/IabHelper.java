/*
 * Drives the device's in-app billing service. startSetup must succeed first: it binds the service,
 * checks support and sets setupDone, which every other operation needs in order to pass
 * checkSetupDone. launchPurchaseFlow stores the request code, item type and listener, which
 * handleActivityResult later consumes once, checking the signature with LicenseChecker.
 * asyncInProgress lets only one purchase, inventory query or consume run at a time: flagStartAsync
 * sets it and endAsync clears it. dispose unbinds the service and leaves the helper unusable.
 */
package tordalix.app.libs.billing;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.app.PendingIntent;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import tordalix.app.libs.license.LicenseChecker;

/**
 * 인앱빌링 서비스(IInAppBillingService, API 3)와의 작업: 연결, 구매, 보유 상품 조회, 소비.
 * 비동기 작업은 스레드에서 실행되고 결과는 생성한 스레드의 핸들러로 전달된다.
 */
public final class IabHelper {
	private static final String TAG = "HandaIabManager";
	/**
	 * Every service call asks for billing API version 3.
	 */
	private static final int API_VERSION = 3;

	public interface OnSetupFinishedListener {
		void onSetupFinished(IabResult result) throws IabException;
	}

	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * While true, flagStartAsync refuses another operation with -1008; a purchase keeps it set
	 * until its activity result arrives.
	 */
	boolean asyncInProgress = false;
	/**
	 * Once dispose sets it, late service connections are ignored and checkSetupDone fails every
	 * call.
	 */
	boolean disposed = false;
	private boolean setupDone = false;
	/**
	 * True only when setup found "subs" supported. It gates subscription purchases and the
	 * subscription part of queryInventory.
	 */
	private boolean subscriptions = false;
	private Context context;
	private String signatureBase64;
	private IInAppBillingService service;
	private ServiceConnection serviceConnection;
	/**
	 * A Handler built without arguments binds to the constructing thread's Looper, so the helper
	 * must be built on a thread that has one. The async runnables receive it for their results.
	 */
	private Handler handler = new Handler();

	// the purchase under way
	private int requestCode;
	private String purchasingItemType;
	private OnPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		// Holding the application context keeps the binding from holding on to an Activity.
		this.context = context.getApplicationContext();
		this.signatureBase64 = base64PublicKey;
	}

	/** Binds the billing service and reports whether in-app billing is supported. */
	public final void startSetup(final OnSetupFinishedListener listener) {
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// A connection that arrives after dispose is dropped, and the setup listener is
				// never called.
				if (disposed) return;
				service = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				if (service == null) {
					result = new IabResult(3, "Billing service unavailable on device.");
				} else {
					try {
						String packageName = context.getPackageName();
						int response = service.isBillingSupported(API_VERSION, packageName, "inapp");
						if (response != 0) {
							result = new IabResult(response, "Error checking for billing v3 support.");
						} else {
							// Only in-app support is required: a "subs" failure still leaves setup
							// successful, with subscriptions false.
							subscriptions = service.isBillingSupported(API_VERSION, packageName, "subs") == 0;
							setupDone = true;
							result = new IabResult(0, "Setup successful.");
						}
					} catch (RemoteException e) {
						result = new IabResult(-1001, "RemoteException while setting up in-app billing.");
					}
				}
				notifySetup(listener, result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package makes the intent explicit, which newer Android versions require for
		// binding a service.
		serviceIntent.setPackage("com.android.vending");
		if (!context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
			// When binding fails no connection callback will follow, so code 3 is reported right
			// away.
			notifySetup(listener, new IabResult(3, "Billing service unavailable on device."));
		}
	}

	private static void notifySetup(OnSetupFinishedListener listener, IabResult result) {
		if (listener == null) return;
		try {
			// An IabException from the listener is logged here rather than escaping from the
			// service callback.
			listener.onSetupFinished(result);
		} catch (IabException e) {
			Log.e(TAG, "Setup listener failed: " + e.getResult());
		}
	}

	public final void dispose() throws IabException {
		setupDone = false;
		// Clearing the connection below means a second dispose skips unbindService.
		if (serviceConnection != null && context != null) {
			context.unbindService(serviceConnection);
		}
		disposed = true;
		context = null;
		serviceConnection = null;
		service = null;
		purchaseListener = null;
	}

	public final boolean subscriptionsSupported() {
		return subscriptions;
	}

	/** Starts the store's buy screen; the result comes back through handleActivityResult. */
	public final void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus, int requestCode,
			OnPurchaseFinishedListener listener, String extraData) throws IabException {
		// Throws -1008 before setup or after dispose.
		checkSetupDone("launchPurchaseFlow");
		if (itemType.equals("subs") && !subscriptions) {
			// Reported without touching the async flag, so another operation can start at once.
			if (listener != null) listener.onPurchaseFinished(new IabResult(-1009, "Subscriptions are not available."), null);
			return;
		}
		// From here every failure path clears the flag with endAsync. On success the flag stays
		// set until handleActivityResult.
		flagStartAsync("launchPurchaseFlow");
		try {
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
			// A response bundle without a code counts as 0, success.
			int response = responseCode(buyIntentBundle);
			if (response != 0) {
				endAsync();
				if (listener != null) listener.onPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Saved before the buy screen starts, so that handleActivityResult can match its
			// result.
			this.requestCode = requestCode;
			this.purchaseListener = listener;
			this.purchasingItemType = itemType;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			endAsync();
			if (listener != null) listener.onPurchaseFinished(new IabResult(-1004, "Failed to send intent."), null);
		} catch (RemoteException e) {
			endAsync();
			throw new IabException(-1001, "Remote exception while starting purchase flow", e);
		}
	}

	/**
	 * Hands on the buy screen's result. The purchase counts only if its signature verifies with
	 * the app's public key. Returns false for a request code that is not the purchase's.
	 */
	public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Another request code, or no flow waiting, returns false so the caller can handle the
		// result itself.
		if (requestCode != this.requestCode || purchaseListener == null) return false;
		OnPurchaseFinishedListener listener = purchaseListener;
		// The listener is taken and cleared first, so a repeated result for the same code is
		// ignored and the listener hears exactly once.
		purchaseListener = null;
		endAsync();

		if (data == null) {
			listener.onPurchaseFinished(new IabResult(-1002, "Null data in IAB result"), null);
			return true;
		}
		int response = responseCode(data.getExtras());
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// RESULT_OK with code 0 is a purchase, and RESULT_OK with any other code reports that
		// code. RESULT_CANCELED becomes -1005 and anything else becomes -1006.
		if (resultCode == Activity.RESULT_OK && response == 0) {
			if (purchaseData == null || dataSignature == null) {
				listener.onPurchaseFinished(new IabResult(-1008, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			Purchase purchase;
			try {
				purchase = new Purchase(purchasingItemType, purchaseData, dataSignature);
			} catch (JSONException e) {
				listener.onPurchaseFinished(new IabResult(-1002, "Failed to parse purchase data."), null);
				return true;
			}
			if (!LicenseChecker.verifyPurchase(signatureBase64, purchaseData, dataSignature)) {
				// The parsed purchase is passed even when verification fails, so listeners must
				// check the result and not only the purchase.
				listener.onPurchaseFinished(new IabResult(-1003, "Signature verification failed for sku " + purchase.sku), purchase);
				return true;
			}
			listener.onPurchaseFinished(new IabResult(0, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onPurchaseFinished(new IabResult(response, "Problem purchashing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onPurchaseFinished(new IabResult(-1005, "User canceled."), null);
		} else {
			listener.onPurchaseFinished(new IabResult(-1006, "Unknown purchase response."), null);
		}
		return true;
	}

	/** The items owned (and, if asked, the details of those and of moreSkus). */
	public final Inventory queryInventory(boolean querySkuDetails, List moreSkus) throws IabException {
		checkSetupDone("queryInventory");
		try {
			Inventory inv = new Inventory();
			int r = queryPurchases(inv, "inapp");
			if (r != 0) throw new IabException(r, "Error refreshing inventory (querying owned items).");
			if (querySkuDetails) {
				r = querySkuDetails("inapp", inv, moreSkus);
				if (r != 0) throw new IabException(r, "Error refreshing inventory (querying prices of items).");
			}
			if (subscriptions) {
				r = queryPurchases(inv, "subs");
				if (r != 0) throw new IabException(r, "Error refreshing inventory (querying owned subscriptions).");
			}
			return inv;
		} catch (RemoteException e) {
			throw new IabException(-1001, "Remote exception while refreshing inventory.", e);
		} catch (JSONException e) {
			throw new IabException(-1002, "Error parsing JSON response while refreshing inventory.", e);
		}
	}

	public final void queryInventoryAsync(boolean querySkuDetails, List moreItemSkus, List moreSubsSkus,
			QueryInventoryFinishedListener listener) throws IabException {
		checkSetupDone("queryInventory");
		// The flag is set before the thread starts, so a second call throws -1008 at once.
		flagStartAsync("refresh inventory");
		new Thread(new InventoryRunnable(this, querySkuDetails, moreItemSkus, moreSubsSkus, listener, handler)).start();
	}

	public final void consume(Purchase purchase) throws IabException {
		checkSetupDone("consume");
		// Only in-app items with a purchase token can be consumed; both checks come before any
		// service call.
		if (!purchase.itemType.equals("inapp")) {
			throw new IabException(-1010, "Items of type '" + purchase.itemType + "' can't be consumed.");
		}
		if (purchase.token == null || purchase.token.equals("")) {
			throw new IabException(-1007, "PurchaseInfo is missing token for sku: " + purchase.sku);
		}
		try {
			int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.token);
			if (response != 0) throw new IabException(response, "Error consuming sku " + purchase.sku);
		} catch (RemoteException e) {
			throw new IabException(-1001, "Remote exception while consuming. PurchaseInfo: " + purchase, e);
		}
	}

	public final void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		List<Purchase> purchases = new ArrayList<Purchase>();
		purchases.add(purchase);
		try {
			// Here failures of setup or of the busy flag go to the listener instead of being
			// thrown.
			checkSetupDone("consume");
			flagStartAsync("consume");
		} catch (IabException e) {
			if (listener != null) listener.onConsumeFinished(purchase, e.getResult());
			return;
		}
		new Thread(new ConsumeRunnable(this, purchases, listener, handler, null)).start();
	}

	final void endAsync() {
		asyncInProgress = false;
	}

	private void flagStartAsync(String operation) throws IabException {
		if (asyncInProgress) {
			throw new IabException(-1008, "Can't start async operation (" + operation + ") because another async operation is in progress.");
		}
		asyncInProgress = true;
	}

	private void checkSetupDone(String operation) throws IabException {
		if (!setupDone || disposed) {
			throw new IabException(-1008, "IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	private int queryPurchases(Inventory inv, String itemType) throws JSONException, RemoteException {
		String continueToken = null;
		// Owned items arrive in pages: each response may carry a continuation token, which is
		// passed back until it is null or empty. The data and signature lists are read by the same
		// index, so entry i of each describes one purchase.
		do {
			Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), itemType, continueToken);
			int response = responseCode(owned);
			if (response != 0) return response;
			ArrayList<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Missing lists count as a bad response: -1002.
			if (purchaseData == null || signatures == null) return -1002;
			for (int i = 0; i < purchaseData.size(); i++) {
				inv.addPurchase(new Purchase(itemType, purchaseData.get(i), signatures.get(i)));
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (continueToken != null && continueToken.length() > 0);
		return 0;
	}

	private int querySkuDetails(String itemType, Inventory inv, List moreSkus) throws RemoteException, JSONException {
		// The SKUs asked about are the owned ones of that type plus moreSkus, without duplicates:
		// owned [a] and moreSkus [a, b] give [a, b]. Elements of moreSkus must be Strings.
		ArrayList<String> skuList = new ArrayList<String>(inv.getPurchasedSkusOfType(itemType));
		if (moreSkus != null) {
			for (Object sku : moreSkus) {
				if (!skuList.contains(sku)) skuList.add((String) sku);
			}
		}
		// With nothing to ask about, the call succeeds without contacting the service.
		if (skuList.size() == 0) return 0;
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skuList);
		Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), itemType, query);
		int response = responseCode(details);
		if (response != 0) return response;
		ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
		if (list == null) return -1002;
		for (String json : list) {
			inv.addSkuDetails(new SkuDetails(itemType, json));
		}
		return 0;
	}

	private static int responseCode(Bundle b) {
		// A missing bundle or key means 0, success. Any Number, such as an Integer or a Long,
		// becomes an int, and any other type throws.
		Object code = b == null ? null : b.get("RESPONSE_CODE");
		if (code == null) return 0;
		if (code instanceof Number) return ((Number) code).intValue();
		throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
	}

	public static String getResponseDesc(int code) {
		String[] iabMsgs = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
				+ "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
		String[] iabhelperMsgs = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
				+ "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
				+ "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
				+ "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");
		// Helper codes map by their distance from -1000: -1003 gives index 3, "-1003:Purchase
		// signature verification failed". Service codes 0 to 8 index the first list, so 7 gives
		// "7:Item Already Owned". Any other code gets an "Unknown" text with the code.
		if (code <= -1000) {
			int index = -1000 - code;
			if (index >= 0 && index < iabhelperMsgs.length) return iabhelperMsgs[index];
			return String.valueOf(code) + ":Unknown IAB Helper Error";
		} else if (code < 0 || code >= iabMsgs.length) {
			return String.valueOf(code) + ":Unknown";
		}
		return iabMsgs[code];
	}
}
