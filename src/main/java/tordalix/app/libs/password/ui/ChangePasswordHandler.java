/*
 * Receives the password change reply as a JSONObject in msg.obj; a true result shows a completion
 * notice whose dismissal finishes the flow, otherwise a non-empty errmsg is shown.
 */
package tordalix.app.libs.password.ui;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import tordalix.app.libs.dialog.MessageDialog;

final class ChangePasswordHandler
	extends Handler
{
	final ChangePasswordDialog dialog;

	ChangePasswordHandler(ChangePasswordDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		try
		{
			// A message whose obj is not a JSONObject, or a reply with no result key, throws and
			// is caught with nothing shown.
			JSONObject obj = (JSONObject)msg.obj;
			if (obj.getBoolean("result"))
			{
				MessageDialog md = new MessageDialog(dialog.context, "비밀번호 변경이 완료 되었습니다.", false);
				md.setOnDismissListener(new ChangePasswordDismissListener(this));
				md.show();
			}
			else if ((!obj.isNull("errmsg")) && (!obj.getString("errmsg").equals("")))
			{
				new MessageDialog(dialog.context, obj.getString("errmsg"), false).show();
			}
		}
		catch (Exception e) {}
	}
}
