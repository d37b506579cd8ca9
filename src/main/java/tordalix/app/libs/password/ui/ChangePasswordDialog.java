/*
 * Translucent, title-less dialog for changing a member's password. The constructor inflates the
 * layout, picks title and message text from the type, and wires the change button to
 * ChangePasswordClickListener. That listener validates the fields and calls requestPasswordChange,
 * which sets up an HttpProtocol request for protect.passwd.post with setSecure(true), whose
 * success reply goes to ChangePasswordHandler.
 */
package tordalix.app.libs.password.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import tordalix.app.libs.R;
import tordalix.app.libs.http.HttpProtocol;

public final class ChangePasswordDialog
	extends Dialog
{
	EditText password1Field;
	EditText password2Field;
	Context context;
	int memberNo;
	String newPassword;
	private TextView titleView;
	private TextView messageView;
	Handler responseHandler;

	public ChangePasswordDialog(Context context, String type, int memberNo)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		responseHandler = new ChangePasswordHandler(this);
		this.memberNo = memberNo;
		setContentView(R.layout.handa_activity_auth_changepassword);

		this.context = context;
		titleView = (TextView)findViewById(R.id.titleTv);
		messageView = (TextView)findViewById(R.id.visibleTxtTv01);
		// Types other than protect, protect_passwd, policy and policy_passwd leave the title and
		// message as the layout sets them.
		if ((type.equals("protect")) || (type.equals("protect_passwd")))
		{
			titleView.setText("휴면 회원 비밀번호 변경");
			messageView.setText(context.getResources().getString(R.string.handa_auth_msg7));
		}
		else if ((type.equals("policy")) || (type.equals("policy_passwd")))
		{
			titleView.setText("개인정보 보호 캠페인 비밀번호 변경");
			messageView.setText(context.getResources().getString(R.string.handa_auth_msg8));
		}

		password1Field = (EditText)findViewById(R.id.password01);
		password2Field = (EditText)findViewById(R.id.password02);

		ImageButton changeButton = (ImageButton)findViewById(R.id.button1);
		changeButton.setOnClickListener(new ChangePasswordClickListener(this));
	}

	void requestPasswordChange(String pwd1, String pwd2)
	{
		// The second entry is kept in newPassword; when called from ChangePasswordClickListener it
		// equals the first.
		newPassword = pwd2;
		HttpProtocol request = new HttpProtocol(context);
		// memberNo is sent as its decimal string, e.g. 1024 becomes "1024".
		request.addParam("mem_no", "" + memberNo);
		request.addParam("pw1", pwd1);
		request.addParam("pw2", pwd2);
		request.addParam("str_key", HttpProtocol.getDeviceUuid(context));
		request.setSecure(true);
		request.setSuccessHandler(responseHandler);
		request.setMethod("protect.passwd.post");
	}
}
