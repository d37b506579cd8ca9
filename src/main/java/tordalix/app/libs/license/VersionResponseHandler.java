/*
 * Handles the version-check reply on the thread that created the LicenseChecker, and msg.obj must
 * be the parsed JSONObject. A true "result" with an "info" object gives the server version, an
 * update type and an optional replacement package name. An older installed version shows an update
 * dialog; otherwise the listener passes. A false result, or any JSON or cast error that is only
 * printed, leaves the listener uncalled.
 */
package tordalix.app.libs.license;

import android.os.Handler;
import android.os.Message;

import tordalix.app.libs.dialog.MessageDialog;

import org.json.JSONObject;

final class VersionResponseHandler extends Handler {
	final LicenseChecker checker;

	VersionResponseHandler(LicenseChecker checker) {
		this.checker = checker;
	}

	@Override
	public final void handleMessage(Message msg) {
		JSONObject root = (JSONObject) msg.obj;
		try {
			if (root.getBoolean("result")) {

				JSONObject info = root.getJSONObject("info");

				int nVersion = info.getInt("ver");
				int nForce = info.getInt("type");
				// app_name2 is taken only when present and non-empty, so an empty value keeps the
				// current package name.
				if (info.has("app_name2")
						&& info.getString("app_name2") != null
						&& !info.getString("app_name2").equals("")) {
					checker.newAppName = info.getString("app_name2");
				}

				// For example, installed versionCode 12 with ver 14 shows a dialog, while ver 12
				// or lower calls onPass() directly.
				if (checker.versionCode < nVersion) {
					// Type 0 is a notice whose dismissal always redirects and stops; type 1 asks
					// the user, and AuthDismissListener handles the dismissal. Any other type
					// shows nothing and calls neither callback.
					if (nForce == 0) {
						MessageDialog dlg = new MessageDialog(checker.context,
								"현재 설치된 버전이 낮습니다.\n" + "업데이트를 진행합니다.", false);
						dlg.setOnDismissListener(new UpdateOnDismissListener(
								this));
						dlg.show();
					} else if (nForce == 1) {
						final MessageDialog alertDlg = new MessageDialog(
								checker.context,
								"새로운 버전이 등록되었습니다.\n"+"업데이트를 진행하시겠습니까?", true);
						alertDlg.setOnDismissListener(new AuthDismissListener(this, alertDlg));

						alertDlg.show();
					}
				} else {
					checker.listener.onPass();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
