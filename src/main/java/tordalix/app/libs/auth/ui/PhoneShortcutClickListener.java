/*
 * Handles clicks on the phone dialog's underlined shortcut text; onClick takes no action.
 */
package tordalix.app.libs.auth.ui;

import android.view.View;

final class PhoneShortcutClickListener implements View.OnClickListener {
	private PhoneAuthDialog dialog;
	
	PhoneShortcutClickListener(PhoneAuthDialog phoneAuthDialog) {
	}

	public final void onClick(View v) {
	}
}
