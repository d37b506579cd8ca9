/*
 * Handles the phone code-verify response by authorizing the device, opening password change, or
 * showing the server's error.
 */
package tordalix.app.libs.auth.ui;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.license.AuthMember;
import tordalix.app.libs.password.ui.ChangePasswordDialog;

final class PhoneVerifyHandler extends Handler {
	final PhoneAuthDialog dialog;

	PhoneVerifyHandler(PhoneAuthDialog pAuthDialog) {
		this.dialog = pAuthDialog;
	}

	public final void handleMessage(Message msg) {
		try {
			JSONObject root = (JSONObject) msg.obj;

			if (root.getBoolean("result")) {
				// For policy_key the shared AuthMember is marked authorized; if no instance is
				// registered the call throws, the catch swallows it, and the dialog stays open.
				if (dialog.authType.equals("policy_key")) {
					/** 개인정보 보호 기기 인증 */
					AuthMember.getInstance().setAuthorized();
					dialog.dismiss();
				} else {
					ChangePasswordDialog passwordChangeDialog = new ChangePasswordDialog(dialog.context, dialog.authType, dialog.memberNo);
					// The auth dialog stays open under the password dialog and closes only when
					// that one is dismissed.
					passwordChangeDialog.setOnDismissListener(new PhoneVerifyDoneListener(this));
					passwordChangeDialog.show();
				}
			} else {
				if (!root.isNull("errmsg") && !root.getString("errmsg").equals("")) {
					MessageDialog authDialog = new MessageDialog(dialog.context, root.getString("errmsg"), false);
					authDialog.show();
				}
			}
		} catch (Exception e) {
		}
	}
}
