/*
 * Takes the reply to the "tstore.inapp.pay.verify" request built in PurchaseRequestCallback. It
 * holds that callback and the converted Response, and reaches the activity's progressListener
 * through the callback.
 */
package tordalix.app.libs.billing;

import android.os.Handler;
import android.os.Message;

import com.skplanet.dev.guide.pdu.Response;

import tordalix.app.libs.license.AuthMember;

final class VerifyResponseHandler extends Handler {
	private PurchaseRequestCallback requestCallback;
	private Response response;
	
	VerifyResponseHandler(PurchaseRequestCallback rc, Response rp)	{
		this.requestCallback = rc;
		this.response = rp;
		
		return;
	}

	@Override
	public final void handleMessage(Message msg) {
		AuthMember.AuthListener listener = requestCallback.activity.progressListener;
		
		return;
	}
}
