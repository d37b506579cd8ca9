/*
 * Shows a phone-only verification dialog in which the member enters a number, requests a code,
 * then confirms it. PhoneSendClickListener builds the code request and stores the number parts;
 * after a successful send, PhoneSendHandler's notice is dismissed and only then does the confirm
 * button get PhoneVerifyClickListener, whose request goes to verifyHandler. The dialog's
 * package-private fields are the state those listeners and handlers share.
 */
package tordalix.app.libs.auth.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import tordalix.app.libs.R;
import tordalix.app.libs.http.HttpProtocol;

public final class PhoneAuthDialog extends Dialog {
	String authType;
	Context context;
	int memberNo;
	String phoneFirst, phoneMiddle, phoneLast;

	EditText phoneFirstInput, phoneMiddleInput, phoneLastInput, authNumInput;
	private ImageButton receiveButton;
	ImageButton confirmButton;
	private TextView titleView, messageView, shortcutView;

	/**
	 * sendHandler handles the code-send response and verifyHandler the code-check response; both
	 * keep a reference back to this dialog.
	 */
	Handler sendHandler = new PhoneSendHandler(this),
			verifyHandler = new PhoneVerifyHandler(this);

	/** Constructor */
	public PhoneAuthDialog(Context context, String authType, String phone, int memberNo) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.handa_activity_auth_phone);
		this.authType = authType;
		this.memberNo = memberNo;
		this.context = context;

		// title setting
		titleView = (TextView) findViewById(R.id.titleTv);
		messageView = (TextView) findViewById(R.id.visibleTxtTv01);
		// authType must be non-null; PhoneVerifyHandler also uses it to choose whether success
		// authorizes the device or opens password change.
		if (authType.equals("protect")) {
			titleView.setText("휴면 회원 인증");
			messageView.setText(context.getResources().getString(R.string.handa_auth_msg1));
		}
		
		else if (authType.equals("policy")) {
			titleView.setText("개인정보 보호 캠페인 인증");
			messageView.setText(context.getResources().getString(R.string.handa_auth_msg2));
		}

		else if (authType.equals("policy_key")) {
			titleView.setText("개인정보 보호 기기 인증");
			messageView.setText(context.getResources().getString(R.string.handa_auth_msg11));
		}

		phoneFirstInput = (EditText) findViewById(R.id.phoneNum1);
		phoneMiddleInput = (EditText) findViewById(R.id.phoneNum2);
		phoneLastInput = (EditText) findViewById(R.id.phoneNum3);
		authNumInput = (EditText) findViewById(R.id.input_authNum);

		try {
			// A number like 010-1234-5678 fills the three inputs; a null phone or fewer than three
			// hyphen parts throws, and the catch only logs, so the remaining inputs stay empty.
			String[] phoneParts = phone.split("-");
			phoneFirstInput.setText(phoneParts[0]);
			phoneMiddleInput.setText(phoneParts[1]);
			phoneLastInput.setText(phoneParts[2]);
		} catch (Exception e) {
			Log.e("trace", "" + e);
		}

		shortcutView = (TextView) findViewById(R.id.short_cutBtn);
		// Underlines the layout's shortcut text by wrapping it in a u tag and rendering it as
		// HTML.
		shortcutView.setText(Html.fromHtml("<u>" + shortcutView.getText()	+ "</u>"));
		shortcutView.setOnClickListener(new PhoneShortcutClickListener(this));

		receiveButton = (ImageButton) findViewById(R.id.auth_receive);
		// The confirm button gets no listener here; one is attached only after a code send
		// succeeds and its notice is dismissed.
		confirmButton = (ImageButton) findViewById(R.id.auth_confirm);
		receiveButton.setOnClickListener(new PhoneSendClickListener(this));
	}

	/** send auth number sms to phone number */
	private void requestAuthNumber() {
		phoneFirst = phoneFirstInput.getText().toString();
		phoneMiddle = phoneMiddleInput.getText().toString();
		phoneLast = phoneLastInput.getText().toString();

		HttpProtocol protocol = new HttpProtocol(context);
		protocol.addParam("mem_no", "" + memberNo);
		protocol.addParam("mobile_no", phoneFirst + "-" + phoneMiddle + "-"	+ phoneLast);
		protocol.setSuccessHandler(sendHandler);
		protocol.setSecure(true);
		protocol.setMethod("protect.send.mobile.v2");
	}

	/**
	 * verify auth number
	 * 
	 * @param first first phone number
	 * @param middle second phone number
	 * @param last third phone number
	 * @param number auth number
	 */
	private void verifyAuthNumber(String first, String middle, String last,	String number) {
		HttpProtocol protocol = new HttpProtocol(context);
		protocol.addParam("mem_no", "" + memberNo);
		protocol.addParam("mobile_no", first + "-" + middle + "-" + last);
		protocol.addParam("str_key", HttpProtocol.getDeviceUuid(context));
		protocol.addParam("auth_key", number);
		protocol.setSuccessHandler(verifyHandler);
		protocol.setSecure(true);
		protocol.setMethod("protect.yn_auth.v2");
	}
}
