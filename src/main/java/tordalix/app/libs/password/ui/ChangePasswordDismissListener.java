/*
 * After the password-changed notice closes, marks the member authorized through AuthMember and
 * dismisses the ChangePasswordDialog, which also fires that dialog's own dismiss listener if one
 * is set.
 */
package tordalix.app.libs.password.ui;

import android.content.DialogInterface;

import tordalix.app.libs.license.AuthMember;

final class ChangePasswordDismissListener
	implements DialogInterface.OnDismissListener
{
	private ChangePasswordHandler handler;

	ChangePasswordDismissListener(ChangePasswordHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		AuthMember.getInstance().setAuthorized();
		handler.dialog.dismiss();
	}
}
