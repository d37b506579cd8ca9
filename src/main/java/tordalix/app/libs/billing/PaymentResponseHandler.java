/*
 * Handles the server's reply to a verification request sent by sendPurchaseToServer or
 * RetryDismissListener. When "result" is true, it clears the stored payment: the flag, the signed
 * data and the signature in preferences, plus both log files. The retry dialog then no longer
 * appears at the next launch. Any other reply, or a reply without "result", leaves the stored data
 * in place for a retry.
 */
package tordalix.app.libs.billing;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import org.json.JSONObject;

import tordalix.app.libs.license.AuthMember;

    final class PaymentResponseHandler extends Handler {
    	private BillingActivity activity;
    	
    	PaymentResponseHandler(BillingActivity a)	{
    		this.activity = a;
    		
    		return;
    	}
    	@Override
    	public final void handleMessage(Message msg) {
    		JSONObject obj = (JSONObject)msg.obj;
    		new StringBuilder("process=response from server data=").append(obj.toString());
    		BillingActivity.flushLogs();
    		try {
				if (obj.getBoolean("result") == true)	{
		    		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.activity).edit();
		    		editor.putBoolean("exist_payment_info", false);
		    		editor.putString("signed_data", "");
		    		editor.putString("signature", "");
		    		// commit writes synchronously, so the flag is cleared before the log files are
		    		// deleted.
		    		editor.commit();
		    		BillingActivity.deleteLogFile(BillingActivity.logFileName);
		    		BillingActivity.deleteLogFile(BillingActivity.missedLogFileName);
		    		
		    		AuthMember.AuthListener listener = activity.progressListener;
		    		Purchase purchase = activity.currentPurchase;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
    		return;
    	}    	
    }
