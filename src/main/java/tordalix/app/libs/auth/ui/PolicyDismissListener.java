/*
 * Closes the EmailAuthDialog when the password change dialog that PolicyHandler opens is
 * dismissed.
 */
package tordalix.app.libs.auth.ui;

import android.content.DialogInterface;

final class PolicyDismissListener
	implements DialogInterface.OnDismissListener
{
	private PolicyHandler handler;

	PolicyDismissListener(PolicyHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		handler.dialog.dismiss();
	}
}
