package tordalix.app.libs.license;

import android.content.DialogInterface;

import tordalix.app.libs.dialog.MessageDialog;

final class AuthDismissListener implements DialogInterface.OnDismissListener {
	private VersionResponseHandler responseHandler;
	private MessageDialog messageDialog;

	AuthDismissListener(VersionResponseHandler responseHandler, MessageDialog messageDialog) {
		this.responseHandler = responseHandler;
		this.messageDialog = messageDialog;
	}

	/**
	 * Routes on whether the message dialog was confirmed: confirmed goes to access$4200 on the
	 * checker, anything else to access$4300.
	 */
	public final void onDismiss(DialogInterface dialog) {
		if (this.messageDialog.isConfirmed() == true) {
			LicenseChecker.access$4200(this.responseHandler.checker);
		} else {
			LicenseChecker.access$4300(this.responseHandler.checker);
		}
	}
}
