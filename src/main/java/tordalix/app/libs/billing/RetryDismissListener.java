/*
 * Resends a stored payment for verification when the user confirms the dialog. The "params"
 * preference holds a set of keys, and each key's value is read from its own preference into
 * activity.extraParams. It then sends signed_data and signature from preferences, plus yn_retry=Y,
 * to "inapp.pay.verify", with verifyHandler taking the reply. Dismissing without OK sends nothing,
 * so the stored flag stays set.
 */
package tordalix.app.libs.billing;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.http.HttpProtocol;

final class RetryDismissListener implements DialogInterface.OnDismissListener {
	private BillingActivity activity;
	private MessageDialog dialog;
	private SharedPreferences prefs;
	
	RetryDismissListener(BillingActivity a, MessageDialog d, SharedPreferences p)	{
		this.activity = a;
		this.dialog = d;
		this.prefs = p;
		
		return;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
    	Set<String> keys;
    	
		if (this.dialog.isOkClicked() == true)	{
	    	keys = new HashSet<String>();
	    	// Null when no key set was stored; in that case only the extraParams already present
	    	// are sent.
	    	keys = this.prefs.getStringSet("params", null);
	    	
	    	if (keys != null)	{
	    		for (Object s : keys)
	    		{
	    			// A key with no stored value of its own is put with a null value.
	    			this.activity.extraParams.put(s.toString(), this.prefs.getString(s.toString(), null));
	    		}
	    	}
	    	
	    	new StringBuilder("process=send info to server(retry) data=").append(this.prefs.getString("signed_data", ""));
	    	BillingActivity.flushLogs();
	    	
			HttpProtocol s = new HttpProtocol(this.activity);
	    	if (this.activity.serverHost != null) s.setServerHost(this.activity.serverHost);
	    	if (this.activity.apiPath != null) s.setPath(this.activity.apiPath);
			Iterator<String> iter = this.activity.extraParams.keySet().iterator();			
			while (iter.hasNext())
			{
				String key = iter.next();
				s.addParam(key,this.activity.extraParams.get(key));
			}
			
			s.addParam("signed_data", this.prefs.getString("signed_data", ""));
			s.addParam("signature", this.prefs.getString("signature", ""));
			// Only this path adds yn_retry; sendPurchaseToServer uses the same method without it.
			s.addParam("yn_retry", "Y");
	    	s.setSuccessHandler(this.activity.verifyHandler);
	    	s.setMethod("inapp.pay.verify");
		}
		
    	return;		
	}
}
