/*
 * Attached by AuthMember to the email auth dialog; it keeps the AuthMember but onDismiss takes no
 * action.
 */
package tordalix.app.libs.license;

import android.content.DialogInterface;

final class EmailDismissListener implements DialogInterface.OnDismissListener {
	private AuthMember authMember;
	
	EmailDismissListener(AuthMember authMember) {
		this.authMember = authMember;
	}

	public final void onDismiss(DialogInterface dialog) {
		
	}
}
