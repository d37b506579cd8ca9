/*
 * When the dialog showing a page alert closes for any reason, confirms the stored JsResult so that
 * the paused page script can continue.
 */
package tordalix.app.libs.payment;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * 크롬 알림창이 닫히면 JS 결과를 확인 처리한다.
 */
final class PhoneChromeDismissListener implements DialogInterface.OnDismissListener  {

	private PhonePaymentActivity.PhoneChromeClient chromeClient = null;
	private JsResult jsResult = null;

	PhoneChromeDismissListener(final PhonePaymentActivity.PhoneChromeClient chromeClient, final JsResult result) {
		this.jsResult = result;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		this.jsResult.confirm();
	}
}
