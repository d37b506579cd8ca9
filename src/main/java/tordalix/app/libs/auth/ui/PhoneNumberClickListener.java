/*
 * Checks that all three phone inputs are non-empty before asking the dialog to send a phone code;
 * the first empty part shows the same message dialog and stops.
 */
package tordalix.app.libs.auth.ui;

import android.view.View;

import tordalix.app.libs.dialog.MessageDialog;

final class PhoneNumberClickListener
	implements View.OnClickListener
{
	private EmailAuthDialog dialog;

	PhoneNumberClickListener(EmailAuthDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		if (dialog.phoneFirstInput.getText().toString().length() == 0) {
			new MessageDialog(dialog.context, "휴대폰 번호를 입력해주세요.", false).show();
		} else if (dialog.phoneMiddleInput.getText().toString().length() == 0) {
			new MessageDialog(dialog.context, "휴대폰 번호를 입력해주세요.", false).show();
		} else if (dialog.phoneLastInput.getText().toString().length() == 0) {
			new MessageDialog(dialog.context, "휴대폰 번호를 입력해주세요.", false).show();
		} else {
			// Only emptiness is checked here; digits and lengths pass through as typed.
			dialog.sendPhoneAuth();
		}
	}
}
