/*
 * Dismiss listener used for the debug-server notice, so LicenseChecker.requestAppVersionCheck()
 * runs only once the user closes that dialog.
 */
package tordalix.app.libs.license;

import android.content.DialogInterface;

final class RecheckOnDismissListener implements DialogInterface.OnDismissListener {
	private LicenseChecker checker;

	RecheckOnDismissListener(LicenseChecker checker) {
		this.checker = checker;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		checker.requestAppVersionCheck();
	}
}
