/*
 * Checks that a code was entered and that the number is still the one the code went to, then
 * builds the code-verify request answered by the phone dialog's verifyHandler.
 */
package tordalix.app.libs.auth.ui;

import android.view.View;

import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.http.HttpProtocol;

final class PhoneVerifyClickListener implements View.OnClickListener {
	private PhoneSendResultListener sendResultListener;
	
	PhoneVerifyClickListener(PhoneSendResultListener sendResultListener) {
		this.sendResultListener = sendResultListener;
	}

	public final void onClick(View v) {
		// Reads the current inputs, which may differ from the parts stored on the dialog when the
		// code was sent.
		String first = sendResultListener.sendHandler.dialog.phoneFirstInput.getText().toString();
		String middle = sendResultListener.sendHandler.dialog.phoneMiddleInput.getText().toString();
		String last = sendResultListener.sendHandler.dialog.phoneLastInput.getText().toString();

		if (sendResultListener.sendHandler.dialog.authNumInput.getText().toString().length() == 0) {
			new MessageDialog(sendResultListener.sendHandler.dialog.context, "인증 번호를 입력해주세요.", false).show();
		} else if (sendResultListener.sendHandler.dialog.phoneFirst.equals(first) == false
				|| sendResultListener.sendHandler.dialog.phoneMiddle.equals(middle) == false
				|| sendResultListener.sendHandler.dialog.phoneLast.equals(last) == false) {
			// If any part was edited after sending, for example 5678 changed to 5679, no request
			// is built; the stored parts are set before the send request, so they are non-null
			// whenever this listener exists.
			new MessageDialog(sendResultListener.sendHandler.dialog.context, "인증 받은 번호와 일치하지 않습니다.\n번호를 확인해주세요.", false).show();
		} else {
			HttpProtocol protocol = new HttpProtocol(sendResultListener.sendHandler.dialog.context);
			protocol.addParam("mem_no", "" + sendResultListener.sendHandler.dialog.memberNo);
			protocol.addParam("mobile_no", first + "-" + middle + "-" + last);
			// Besides the number and code, the request carries the device identifier from
			// HttpProtocol as str_key.
			protocol.addParam("str_key", HttpProtocol.getDeviceUuid(sendResultListener.sendHandler.dialog.context));
			protocol.addParam("auth_key", sendResultListener.sendHandler.dialog.authNumInput.getText().toString());
			protocol.setSuccessHandler(sendResultListener.sendHandler.dialog.verifyHandler);
			protocol.setSecure(true);
			protocol.setMethod("protect.yn_auth.v2");
		}
	}
}
