/*
 * Attached by AuthMember to the password-change dialog; it keeps the AuthMember but onDismiss
 * takes no action.
 */
package tordalix.app.libs.license;

import android.content.DialogInterface;

final class PasswordDismissListener implements DialogInterface.OnDismissListener {
	private AuthMember authMember;
	
	PasswordDismissListener(AuthMember authMember) {
		this.authMember = authMember;
	}

	public final void onDismiss(DialogInterface dialog) {
		
	}
}
