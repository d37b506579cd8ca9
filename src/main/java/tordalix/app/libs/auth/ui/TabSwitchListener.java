package tordalix.app.libs.auth.ui;

import android.view.View;
import android.widget.ImageButton;

import tordalix.app.libs.R;

/**
 * Switches to the email tab: swaps both button backgrounds, shows the email group, hides the phone
 * group, then resets the email fields.
 */
final class TabSwitchListener
	implements View.OnClickListener
{
	private EmailAuthDialog dialog;
	private ImageButton restButton;
	private ImageButton onButton;

	TabSwitchListener(EmailAuthDialog dialog, ImageButton restButton, ImageButton onButton)
	{
		this.dialog = dialog;
		this.restButton = restButton;
		this.onButton = onButton;
	}

	@Override
	public final void onClick(View v)
	{
		restButton.setBackgroundResource(R.drawable.handa_auth_rest_02_btn_selector);
		onButton.setBackgroundResource(R.drawable.handa_auth_rest_03_btn_on);
		// 0 is View.VISIBLE and 8 is View.GONE. The groups swap only when email is hidden, but the
		// fields reset on every click.
		if (dialog.emailGroup.getVisibility() != 0)
		{
			dialog.emailGroup.setVisibility(0);
			dialog.phoneGroup.setVisibility(8);
		}
		dialog.initEmailFields();
	}
}
