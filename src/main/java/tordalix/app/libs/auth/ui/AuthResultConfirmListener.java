/*
 * Handles the confirm click for the phone code by reading the three phone parts. An empty code, or
 * any part that differs from the dialog's stored phoneFirstValue, phoneMiddleValue or
 * phoneLastValue, shows a message dialog; otherwise the parts and code go to verifyPhoneAuth.
 */
package tordalix.app.libs.auth.ui;

import android.view.View;

import tordalix.app.libs.dialog.MessageDialog;

final class AuthResultConfirmListener
	implements View.OnClickListener
{
	private AuthResultDismissListener dismissListener;

	AuthResultConfirmListener(AuthResultDismissListener dismissListener)
	{
		this.dismissListener = dismissListener;
	}

	@Override
	public final void onClick(View v)
	{
		String phoneFirst = dismissListener.handler.dialog.phoneFirstInput.getText().toString();
		String phoneMiddle = dismissListener.handler.dialog.phoneMiddleInput.getText().toString();
		String phoneLast = dismissListener.handler.dialog.phoneLastInput.getText().toString();
		if (dismissListener.handler.dialog.authNumInput.getText().toString().length() == 0) {
			new MessageDialog(dismissListener.handler.dialog.context, "인증 번호를 입력해주세요.", false).show();
		} else if ((!dismissListener.handler.dialog.phoneFirstValue.equals(phoneFirst))
			|| (!dismissListener.handler.dialog.phoneMiddleValue.equals(phoneMiddle))
			|| (!dismissListener.handler.dialog.phoneLastValue.equals(phoneLast))) {
			// A single differing part, such as an edited last group, fails the whole match.
			new MessageDialog(dismissListener.handler.dialog.context, "인증 받은 번호와 일치하지 않습니다.\n번호를 확인해주세요.",
			false).show();
		} else {
			dismissListener.handler.dialog
				.verifyPhoneAuth(phoneFirst, phoneMiddle, phoneLast, dismissListener.handler.dialog.authNumInput.getText().toString());
		}
	}
}
