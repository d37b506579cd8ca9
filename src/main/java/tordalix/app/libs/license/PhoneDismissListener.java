/*
 * Attached by AuthMember to the phone auth dialog; it keeps the AuthMember but onDismiss takes no
 * action.
 */
package tordalix.app.libs.license;

import android.content.DialogInterface;

final class PhoneDismissListener implements DialogInterface.OnDismissListener {
	private AuthMember authMember;
	
	PhoneDismissListener(AuthMember authMember) {
		this.authMember = authMember;
	}

	public final void onDismiss(DialogInterface dialog) {
		
	}
}
