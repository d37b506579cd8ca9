package tordalix.app.libs.auth.ui;

import android.content.DialogInterface;

final class AuthCodeDismissListener
	implements DialogInterface.OnDismissListener
{
	final AuthCodeHandler handler;

	AuthCodeDismissListener(AuthCodeHandler handler)
	{
		this.handler = handler;
	}

	// Enables code confirmation once the code has been sent.
	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		// Each dismissal installs a fresh listener. Until then the button keeps its earlier one.
		handler.dialog.confirmEmailButton.setOnClickListener(new AuthCodeConfirmListener(this));
	}
}
