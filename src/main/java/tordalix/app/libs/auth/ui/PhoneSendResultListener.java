/*
 * Enables code confirmation once the send-success notice closes; each dismissal replaces the
 * confirm button's listener with a fresh PhoneVerifyClickListener.
 */
package tordalix.app.libs.auth.ui;

import android.content.DialogInterface;

final class PhoneSendResultListener implements DialogInterface.OnDismissListener {
	final PhoneSendHandler sendHandler;
	
	PhoneSendResultListener(PhoneSendHandler phoneSendHandler) {
		this.sendHandler = phoneSendHandler;
	}

	public final void onDismiss(DialogInterface dialog) {
		sendHandler.dialog.confirmButton.setOnClickListener(new PhoneVerifyClickListener(this));
	}
}
