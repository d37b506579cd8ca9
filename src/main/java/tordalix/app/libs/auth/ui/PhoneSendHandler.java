/*
 * Handles the phone code-send response: on success it shows a notice whose dismissal enables the
 * confirm button, otherwise it shows the server's error message.
 */
package tordalix.app.libs.auth.ui;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import tordalix.app.libs.dialog.MessageDialog;

final class PhoneSendHandler extends Handler {
	final PhoneAuthDialog dialog;

	PhoneSendHandler(PhoneAuthDialog pAuthDialog) {
		this.dialog = pAuthDialog;
	}

	public final void handleMessage(Message msg) {
		try {
			JSONObject root = (JSONObject) msg.obj;
			if (root.getBoolean("result")) {
				MessageDialog messageDialog = new MessageDialog(dialog.context, "인증번호가 전송되었습니다.", false);
				messageDialog.setOnDismissListener(new PhoneSendResultListener(this));
				messageDialog.show();
			} else {
				// A false result with a missing, null or empty errmsg shows nothing; any
				// exception, such as a non-JSON msg.obj, is silently dropped.
				if (!root.isNull("errmsg") && !root.getString("errmsg").equals("")) {
					MessageDialog authDialog = new MessageDialog(dialog.context, root.getString("errmsg"), false);
					authDialog.show();
				}
			}
		} catch (Exception e) {
		}
	}
}
