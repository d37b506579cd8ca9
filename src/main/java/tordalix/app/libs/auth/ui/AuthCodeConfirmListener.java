/*
 * Handles the confirm click for the email code, reaching the dialog's widgets through the dismiss
 * listener's handler; the first failed check shows a message dialog and stops, otherwise the code
 * is submitted.
 */
package tordalix.app.libs.auth.ui;

import android.view.View;

import tordalix.app.libs.dialog.MessageDialog;

final class AuthCodeConfirmListener
	implements View.OnClickListener
{
	private AuthCodeDismissListener dismissListener;

	AuthCodeConfirmListener(AuthCodeDismissListener dismissListener)
	{
		this.dismissListener = dismissListener;
	}

	@Override
	public final void onClick(View v)
	{
		String email = dismissListener.handler.dialog.emailInput.getText().toString();
		if (dismissListener.handler.dialog.authNumInput1.getText().toString().length() == 0) {
			new MessageDialog(dismissListener.handler.dialog.context, "인증 번호를 입력해주세요.", false).show();
		} else if (!(dismissListener.handler.dialog.email.equals(email))) {
			new MessageDialog(dismissListener.handler.dialog.context, "인증 받은 E-mail 주소와 일치하지 않습니다.\n번호를 확인해주세요.",
			false).show();
		} else {
			dismissListener.handler.dialog
				.verifyEmailAuthCode(email, dismissListener.handler.dialog.authNumInput1.getText().toString());
		}
	}
}
