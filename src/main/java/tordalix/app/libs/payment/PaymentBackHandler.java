/*
 * Calls goBack on the payment activity's WebView, on this handler's thread, when PaymentJsBridge
 * posts message 0; other codes are ignored.
 */
package tordalix.app.libs.payment;

import android.os.Handler;
import android.os.Message;

final class PaymentBackHandler extends Handler
{
	private PaymentActivity	activity;
	
	PaymentBackHandler(PaymentActivity activity)
	{
		super();
		
		this.activity	= activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch ( msg.what )
		{
			case 0:
				this.activity.webView.goBack();
				break;
		}
	}
}
