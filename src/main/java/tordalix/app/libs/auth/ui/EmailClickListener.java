/*
 * Checks the email input before asking the dialog to send a code: empty input and input failing
 * Android's EMAIL_ADDRESS pattern each show a message dialog, and only a matching address reaches
 * sendEmailAuth.
 */
package tordalix.app.libs.auth.ui;

import android.view.View;

import tordalix.app.libs.dialog.MessageDialog;

final class EmailClickListener
	implements View.OnClickListener
{
	private EmailAuthDialog dialog;

	EmailClickListener(EmailAuthDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		if (dialog.emailInput.getText().toString().length() == 0) {
			new MessageDialog(dialog.context, "E-mail 주소를 입력해주세요.", false).show();
		} else if (!(android.util.Patterns.EMAIL_ADDRESS.matcher(dialog.emailInput.getText().toString()).matches())) {
			new MessageDialog(dialog.context, "올바른 아이디(E-mail 형식)이 아닙니다.", false).show();
		} else {
			dialog.sendEmailAuth();
		}
	}
}
