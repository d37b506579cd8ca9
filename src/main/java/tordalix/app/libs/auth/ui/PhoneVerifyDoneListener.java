/*
 * Closes the phone auth dialog once the password-change dialog opened after verification is
 * dismissed, by any means.
 */
package tordalix.app.libs.auth.ui;

import android.content.DialogInterface;

final class PhoneVerifyDoneListener implements DialogInterface.OnDismissListener {
	private PhoneVerifyHandler verifyHandler;
	
	PhoneVerifyDoneListener(PhoneVerifyHandler verifyHandler) {
		this.verifyHandler = verifyHandler;
	}

	public final void onDismiss(DialogInterface dialog) {
		verifyHandler.dialog.dismiss();
	}
}
