/*
 * Bridges the notice shown by AuthResultHandler to phone code confirmation: closing it replaces
 * confirmButton's click listener, which reaches the dialog through this handler.
 */
package tordalix.app.libs.auth.ui;

import android.content.DialogInterface;

final class AuthResultDismissListener
	implements DialogInterface.OnDismissListener
{
	final AuthResultHandler handler;

	AuthResultDismissListener(AuthResultHandler handler)
	{
		this.handler = handler;
	}

	// Enables code confirmation once the code has been sent.
	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		handler.dialog.confirmButton.setOnClickListener(new AuthResultConfirmListener(this));
	}
}
