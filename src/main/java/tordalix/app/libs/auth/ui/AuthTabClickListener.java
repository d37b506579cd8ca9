/*
 * Switches the combined auth dialog to its phone tab when the phone tab button is clicked: it
 * shows the phone group, hides the email group, and restyles both tab buttons.
 */
package tordalix.app.libs.auth.ui;

import android.view.View;
import android.widget.ImageButton;

import tordalix.app.libs.R;

final class AuthTabClickListener implements View.OnClickListener {
	private EmailAuthDialog dialog;
	private ImageButton phoneTabButton, emailTabButton;

	AuthTabClickListener(EmailAuthDialog emailAuthDialog, ImageButton phoneTabButton, ImageButton emailTabButton) {
		this.dialog = emailAuthDialog;
		this.phoneTabButton = phoneTabButton;
		this.emailTabButton = emailTabButton;
	}

	public final void onClick(View v) {
		if (dialog.phoneGroup.getVisibility() != View.VISIBLE) {
			dialog.phoneGroup.setVisibility(View.VISIBLE);
			dialog.emailGroup.setVisibility(View.GONE);
		}

		phoneTabButton.setBackgroundResource(R.drawable.handa_auth_rest_02_btn_on);
		emailTabButton.setBackgroundResource(R.drawable.handa_auth_rest_03_btn_selector);
		// Refills the phone inputs from the number given at construction, so anything typed before
		// switching tabs is replaced.
		dialog.initPhoneFields();
	}
}
