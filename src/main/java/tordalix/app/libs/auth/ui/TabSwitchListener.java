/*
 * Switches the auth dialog to its email tab: it sets the tab buttons' backgrounds, shows the email
 * group in place of the phone group, and resets the email fields through initEmailFields.
 */
package tordalix.app.libs.auth.ui;

import android.view.View;
import android.widget.ImageButton;

import tordalix.app.libs.R;

final class TabSwitchListener
	implements View.OnClickListener
{
	private EmailAuthDialog dialog;
	private ImageButton phoneTabButton;
	private ImageButton emailTabButton;

	TabSwitchListener(EmailAuthDialog dialog, ImageButton phoneTabButton, ImageButton emailTabButton)
	{
		this.dialog = dialog;
		this.phoneTabButton = phoneTabButton;
		this.emailTabButton = emailTabButton;
	}

	@Override
	public final void onClick(View v)
	{
		// Backgrounds are set on every click, even when the email tab is already showing.
		phoneTabButton.setBackgroundResource(R.drawable.handa_auth_rest_02_btn_selector);
		emailTabButton.setBackgroundResource(R.drawable.handa_auth_rest_03_btn_on);
		// The groups swap only when email is hidden, but the fields reset on every click.
		if (dialog.emailGroup.getVisibility() != View.VISIBLE)
		{
			dialog.emailGroup.setVisibility(View.VISIBLE);
			dialog.phoneGroup.setVisibility(View.GONE);
		}
		dialog.initEmailFields();
	}
}
