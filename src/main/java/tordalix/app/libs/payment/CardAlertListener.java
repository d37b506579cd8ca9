/*
 * Confirms the page's pending JavaScript alert whenever its MessageDialog is dismissed, however it
 * was closed, so the WebView's blocked alert() call can return and the script can go on.
 */
package tordalix.app.libs.payment;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.webkit.JsResult;

import tordalix.app.libs.payment.CardPayActivity.CardChromeClient;

final class CardAlertListener implements OnDismissListener
{
	private CardChromeClient	chromeClient;
	private JsResult			result;
	
	CardAlertListener(CardChromeClient chromeClient, final JsResult result)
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
