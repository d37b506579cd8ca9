/*
 * Calls goBack on the card activity's WebView, on this handler's thread, when message 0 arrives
 * from CardJsBridge; other message codes are ignored.
 */
package tordalix.app.libs.payment;

import android.os.Handler;
import android.os.Message;

final class CardBackHandler extends Handler
{
	private CardPayActivity	activity;
	
	CardBackHandler(CardPayActivity activity)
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
