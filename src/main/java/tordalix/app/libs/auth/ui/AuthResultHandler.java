/*
 * Receives a JSONObject reply in msg.obj for the phone path; a true result shows a notice whose
 * dismissal wires confirmButton, otherwise a non-empty errmsg is shown.
 */
package tordalix.app.libs.auth.ui;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import tordalix.app.libs.dialog.MessageDialog;

final class AuthResultHandler
	extends Handler
{
	final EmailAuthDialog dialog;

	AuthResultHandler(EmailAuthDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		// A message whose obj is not a JSONObject, or a reply without result, throws, and the
		// catch ends handling with no dialog.
		try
		{
			JSONObject obj = (JSONObject)msg.obj;
			if (obj.getBoolean("result"))
			{
				MessageDialog md = new MessageDialog(dialog.context, "인증번호가 전송되었습니다.", false);
				md.setOnDismissListener(new AuthResultDismissListener(this));
				md.show();
			}
			else if ((!obj.isNull("errmsg")) && (!obj.getString("errmsg").equals(""))) {
				new MessageDialog(dialog.context, obj.getString("errmsg"), false).show();
			}
		}
		catch (Exception e) {}
	}
}
