/*
 * Dismiss listener that ends the flow with a stop: closing its dialog, such as the version-lookup
 * failure notice, calls notifyStop() and so the listener's onStop().
 */
package tordalix.app.libs.license;

import android.content.DialogInterface;

final class StopOnDismissListener implements DialogInterface.OnDismissListener {
	private LicenseChecker checker;

	StopOnDismissListener(LicenseChecker checker) {
		this.checker = checker;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		checker.notifyStop();
	}
}
