/*
 * Confirms the page's pending JavaScript alert whenever its MessageDialog is dismissed, for any
 * reason, so the blocked alert() call in the WebView returns and the page continues.
 */
package tordalix.app.libs.payment;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.webkit.JsResult;

import tordalix.app.libs.payment.PaymentActivity.PaymentChromeClient;

final class PaymentAlertListener implements OnDismissListener
{
	private PaymentChromeClient	chromeClient;
	private JsResult			result;
	
	PaymentAlertListener(PaymentChromeClient chromeClient, final JsResult result)
	{
		super();
		
		this.result	= result;
	}
	
	@Override
	public final void onDismiss(DialogInterface arg0)
	{
		this.result.confirm();
	}
}
