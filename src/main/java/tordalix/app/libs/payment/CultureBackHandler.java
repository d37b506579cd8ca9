/*
 * Runs the WebView's back navigation on this handler's thread when message 0 arrives, which
 * CulturePaymentActivity's JavaScript bridge sends after checking that a previous page exists.
 */
package tordalix.app.libs.payment;

import android.os.Handler;
import android.os.Message;

/**
 * 뒤로 가기 핸들러
 */
final class CultureBackHandler extends Handler {

	private CulturePaymentActivity activity;

	CultureBackHandler(final CulturePaymentActivity activity) {
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {
		case 0:
			activity.webView.goBack();
			break;
		}
	}
}
