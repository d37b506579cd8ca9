/*
 * Shows a two-tab verification dialog for a member, phone and email, opening on the phone tab. The
 * tab listeners toggle phoneGroup and emailGroup and call initPhoneFields or initEmailFields to
 * bind each form. The send and verify methods read the inputs and build HttpProtocol requests
 * keyed by memberNo, each wired to one of the three handler fields created with this dialog.
 * Package-private fields let those listeners and handlers read the inputs and state directly.
 */
package tordalix.app.libs.auth.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import tordalix.app.libs.R;
import tordalix.app.libs.http.HttpProtocol;

public final class EmailAuthDialog extends Dialog {
	EditText phoneFirstInput, phoneMiddleInput, phoneLastInput, authNumInput;
	EditText authNumInput1, emailInput;
	ImageButton receiveEmailButton, confirmEmailButton, confirmButton;
	String authType;
	int memberNo;
	Context context;
	String phoneFirstValue, phoneMiddleValue, phoneLastValue, email;

	private String initialPhone = null;
	String initialEmail = null;

	LinearLayout phoneGroup = null, emailGroup = null;
	private ImageButton receiveButton;
	private TextView titleView, messageView, shortcutView;

	/**
	 * Each handler takes the server response for one request type: emailSendHandler for the email
	 * code send, phoneSendHandler for the phone code send, and emailVerifyHandler for both verify
	 * requests.
	 */
	Handler emailSendHandler = new AuthCodeHandler(this);
	Handler emailVerifyHandler = new PolicyHandler(this);
	Handler phoneSendHandler = new AuthResultHandler(this);

	/**
	 * @param context
	 *            context
	 * @param authType
	 *            auth type
	 * @param phone
	 *            phone number
	 * @param email
	 *            email address
	 * @param memberNo
	 *            member number
	 */
	public EmailAuthDialog(Context context, String authType, String phone, String email, int memberNo) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.handa_activity_auth_phone_email);
		this.authType = authType;
		this.memberNo = memberNo;
		this.context = context;
		this.initialPhone = phone;
		this.initialEmail = email;

		// title setting
		titleView = (TextView) findViewById(R.id.titleTv);
		messageView = (TextView) findViewById(R.id.visibleTxtTv01);
		// authType must not be null, since equals is called on it; values other than the three
		// handled keep the layout's default title and message.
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

		// setup groups.
		phoneGroup = (LinearLayout) findViewById(R.id.group_01);
		emailGroup = (LinearLayout) findViewById(R.id.group_02);
		// phone auth first.
		phoneGroup.setVisibility(View.VISIBLE);
		emailGroup.setVisibility(View.GONE);

		// Binds the phone inputs now because the phone form is shown first; initEmailFields is not
		// called here, so the email inputs and their button stay unbound until something calls it.
		initPhoneFields();

		// add listener to tab-button.
		final ImageButton phoneButton = (ImageButton) findViewById(R.id.button1);
		final ImageButton emailButton = (ImageButton) findViewById(R.id.button2);
		phoneButton.setOnClickListener(new AuthTabClickListener(this, phoneButton, emailButton));
		emailButton.setOnClickListener(new TabSwitchListener(this, phoneButton, emailButton));

		shortcutView = (TextView) findViewById(R.id.short_cutBtn);
		// Wraps the layout's existing shortcut text in an underline tag and renders it as HTML.
		shortcutView.setText(Html.fromHtml("<u>" + shortcutView.getText() + "</u>"));
		shortcutView.setOnClickListener(new EmptyClickListener(this));
	}

	final void initPhoneFields() {
		phoneFirstInput = (EditText) findViewById(R.id.phoneNum1);
		phoneMiddleInput = (EditText) findViewById(R.id.phoneNum2);
		phoneLastInput = (EditText) findViewById(R.id.phoneNum3);
		authNumInput = (EditText) findViewById(R.id.input_authNum);

		try {
			// Expects a hyphenated number such as 010-1234-5678, which fills the three inputs with
			// 010, 1234 and 5678. A null initialPhone, or fewer than three parts such as 0101234,
			// throws; the catch only logs, leaving the inputs set so far, and execution goes on to
			// the button setup.
			String[] phoneParts = initialPhone.split("-");

			phoneFirstInput.setText(phoneParts[0]);
			phoneMiddleInput.setText(phoneParts[1]);
			phoneLastInput.setText(phoneParts[2]);
		} catch (Exception e) {
			Log.e("trace", "" + e);
		}

		receiveButton = (ImageButton) findViewById(R.id.auth_receive);
		confirmButton = (ImageButton) findViewById(R.id.auth_confirm);
		// Rebinding on each call replaces the receive button's earlier click listener rather than
		// adding a second one.
		receiveButton.setOnClickListener(new PhoneNumberClickListener(this));
	}

	void verifyEmailAuthCode(String email, String authCode) {
		HttpProtocol protocol = new HttpProtocol(context);
		// Sends the member number as a decimal string and the entered code, with the response
		// routed to emailVerifyHandler.
		protocol.addParam("mem_no", "" + memberNo);
		protocol.addParam("auth_key", authCode);
		protocol.setSuccessHandler(emailVerifyHandler);
		protocol.setSecure(true);
		protocol.setMethod("protect.chk.email");
	}

	/**
	 * verify auth number sent to phone.
	 * 
	 * @param first
	 *            first phone number
	 * @param middle
	 *            middle phone number
	 * @param last
	 *            last phone number
	 * @param number
	 *            auth number
	 */
	void verifyPhoneAuth(String first, String middle, String last, String number) {
		HttpProtocol protocol = new HttpProtocol(context);
		protocol.addParam("mem_no", "" + memberNo);
		// The three parts are rejoined with hyphens, so 010, 1234 and 5678 become 010-1234-5678;
		// str_key carries the device identifier from HttpProtocol.
		protocol.addParam("mobile_no", first + "-" + middle + "-" + last);
		protocol.addParam("str_key", HttpProtocol.getDeviceUuid(context));
		protocol.addParam("auth_key", number);
		protocol.setSuccessHandler(emailVerifyHandler);
		protocol.setSecure(true);
		protocol.setMethod("protect.yn_auth.v2");
	}

	void initEmailFields() {
		emailInput = (EditText) findViewById(R.id.emailInputEt);
		authNumInput1 = (EditText) findViewById(R.id.input_authNum1);

		// A known email is shown read-only; with a null initialEmail the field stays empty and
		// editable.
		if (initialEmail != null) {
			emailInput.setText(initialEmail);
			emailInput.setEnabled(false);
		}

		receiveEmailButton = (ImageButton) findViewById(R.id.auth_receive1);
		confirmEmailButton = (ImageButton) findViewById(R.id.auth_confirm1);
		receiveEmailButton.setOnClickListener(new EmailClickListener(this));
	}

	/**
	 * send auth number to email.
	 */
	void sendEmailAuth() {
		// The entered address is kept in email and sent as mem_email; an empty address is not
		// rejected here.
		email = emailInput.getText().toString();

		HttpProtocol protocol = new HttpProtocol(context);
		protocol.addParam("mem_no", "" + memberNo);
		protocol.addParam("mem_email", email);
		protocol.setSuccessHandler(emailSendHandler);
		protocol.setSecure(true);
		protocol.setMethod("protect.send.email");
	}

	/**
	 * send auth number to phone.
	 */
	void sendPhoneAuth() {
		// The three parts are saved in the Value fields as entered and joined with hyphens for
		// mobile_no; empty parts are not rejected here.
		phoneFirstValue = phoneFirstInput.getText().toString();
		phoneMiddleValue = phoneMiddleInput.getText().toString();
		phoneLastValue = phoneLastInput.getText().toString();

		HttpProtocol protocol = new HttpProtocol(context);
		protocol.addParam("mem_no", "" + memberNo);
		protocol.addParam("mobile_no", phoneFirstValue + "-" + phoneMiddleValue + "-" + phoneLastValue);
		protocol.setSuccessHandler(phoneSendHandler);
		protocol.setSecure(true);
		protocol.setMethod("protect.send.mobile.v2");
	}
}
