/*
 * Validates the two password fields in order, showing a message dialog at the first failure, and
 * calls requestPasswordChange only when both are filled, at least four characters long and equal.
 */
package tordalix.app.libs.password.ui;

import android.view.View;

import tordalix.app.libs.dialog.MessageDialog;

final class ChangePasswordClickListener
	implements View.OnClickListener
{
	private ChangePasswordDialog dialog;

	ChangePasswordClickListener(ChangePasswordDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v)
	{
		// Empty checks come first, so a blank field never reaches the length rule.
		if (dialog.password1Field.getText().toString().length() == 0) {
			new MessageDialog(dialog.context, "변경하실 비밀번호를 입력해주세요.", false).show();
		} else if (dialog.password2Field.getText().toString().length() == 0) {
			new MessageDialog(dialog.context, "변경하실 비밀번호를 입력해주세요", false).show();
		} else if (dialog.password1Field.getText().toString().length() < 4) {
			new MessageDialog(dialog.context, "비밀번호는 4~16자리 영문,숫자 또는 특수문자만 입력가능합니다.", false).show();
		} else if (dialog.password2Field.getText().toString().length() < 4) {
			new MessageDialog(dialog.context, "비밀번호는 4~16자리 영문,숫자 또는 특수문자만 입력가능합니다.", false).show();
		} else if (!(dialog.password1Field.getText().toString().equals(dialog.password2Field.getText().toString()))) {
			new MessageDialog(dialog.context, "변경하실 비밀번호를 다시 확인을 해주세요.", false).show();
		} else {
			dialog.requestPasswordChange(dialog.password1Field.getText().toString(), dialog.password2Field.getText().toString());
		}
	}
}
