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
	 * Routes on whether the message dialog was confirmed: confirmed opens the store and stops,
	 * anything else passes.
	 */
	public final void onDismiss(DialogInterface dialog) {
		if (this.messageDialog.isOkClicked() == true) {
			this.responseHandler.checker.openStoreAndStop();
		} else {
			this.responseHandler.checker.notifyPass();
		}
	}
}
