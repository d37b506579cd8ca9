/*
 * Handles a JSONObject reply for the auth dialog. On a true result, authType policy_key marks the
 * member authorized and closes the dialog, while any other authType opens ChangePasswordDialog,
 * whose dismissal closes this dialog too; a false result shows a non-empty errmsg.
 */
package tordalix.app.libs.auth.ui;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.license.AuthMember;
import tordalix.app.libs.password.ui.ChangePasswordDialog;

final class PolicyHandler
	extends Handler
{
	final EmailAuthDialog dialog;

	PolicyHandler(EmailAuthDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		try
		{
			JSONObject obj = (JSONObject)msg.obj;
			if (obj.getBoolean("result"))
			{
				if (dialog.authType.equals("policy_key"))
				{
					AuthMember.getInstance().setAuthorized();
					dialog.dismiss();
				}
				else
				{
					// authType becomes the type that picks the change dialog's title and message.
					ChangePasswordDialog dlg = new ChangePasswordDialog(dialog.context, dialog.authType, dialog.memberNo);
					dlg.setOnDismissListener(new PolicyDismissListener(this));
					dlg.show();
				}
			}
			else if ((!obj.isNull("errmsg"))&&(!obj.getString("errmsg").equals("")))
			{
				new MessageDialog(dialog.context, obj.getString("errmsg"), false).show();
			}
		}
		catch (Exception e) {}
	}
}
