/*
 * Validates the three phone inputs and, when all are filled, records them on the dialog and builds
 * the code-send request whose response goes to the dialog's sendHandler.
 */
package tordalix.app.libs.auth.ui;

import android.view.View;

import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.http.HttpProtocol;

final class PhoneSendClickListener implements View.OnClickListener {
	private PhoneAuthDialog dialog;
	
	PhoneSendClickListener(PhoneAuthDialog phoneAuthDialog) {
		this.dialog = phoneAuthDialog;
	}

	public final void onClick(View v) {
		// Each empty part shows the same prompt, and the first empty one found ends the click.
		if (dialog.phoneFirstInput.getText().toString().length() == 0) {
			new MessageDialog(dialog.context, "휴대폰 번호를 입력해주세요.", false).show();
		} else if (dialog.phoneMiddleInput.getText().toString().length() == 0) {
			new MessageDialog(dialog.context, "휴대폰 번호를 입력해주세요.", false).show();
		} else if (dialog.phoneLastInput.getText().toString().length() == 0) {
			new MessageDialog(dialog.context, "휴대폰 번호를 입력해주세요.", false).show();
		} else {
			// These stored parts are what PhoneVerifyClickListener later compares against the
			// inputs to catch a number changed after sending.
			dialog.phoneFirst = dialog.phoneFirstInput.getText().toString();
			dialog.phoneMiddle = dialog.phoneMiddleInput.getText().toString();
			dialog.phoneLast = dialog.phoneLastInput.getText().toString();

			HttpProtocol protocol = new HttpProtocol(dialog.context);
			protocol.addParam("mem_no", "" + dialog.memberNo);
			protocol.addParam("mobile_no", dialog.phoneFirst + "-" + dialog.phoneMiddle + "-"	+ dialog.phoneLast);
			protocol.setSuccessHandler(dialog.sendHandler);
			protocol.setSecure(true);
			protocol.setMethod("protect.send.mobile.v2");
		}
	}
}
