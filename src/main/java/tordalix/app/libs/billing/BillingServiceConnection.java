/*
 * Receives the binder when BillingActivity binds the in-app billing service. It converts the
 * binder with IInAppBillingService.Stub.asInterface but keeps no reference, and it does nothing on
 * disconnection.
 */
package tordalix.app.libs.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

final class BillingServiceConnection implements ServiceConnection	{
	private BillingActivity billingActivity;
	
	BillingServiceConnection(BillingActivity a)	{
		this.billingActivity = a;
		
		return;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
    	IInAppBillingService.Stub.asInterface(service);
        
    	return;              	        	
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		return;
	}
}
