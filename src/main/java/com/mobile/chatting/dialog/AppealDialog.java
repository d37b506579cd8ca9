/*
 * Shows a full-screen translucent dialog with two text inputs that collects an email and a
 * message, confirmed by a button whose label comes from the caller. Each constructor may colour
 * the status bar and then calls setView, which inflates the layout, binds the views and wires both
 * buttons. Confirming copies the fields into email and content and sets _isOk before cancel.
 * Callers therefore read isOk, getEmail and getContent after the dialog closes. The close image
 * clears _isOk after a 300 ms delay.
 */
package com.mobile.chatting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.chatting.R;

import tordalix.app.libs.HandaApplication;

public class AppealDialog extends Dialog {
	ImageView btnCancel;
	TextView tvTopbar;
	TextView tvMessage;
	TextView btnOk;
    boolean _isOk;
	EditText tvContent, tvTitle;
    String content;
    String email;

	private Context context;
	
	/**
	 * statusColor is a colour resource id, resolved through getResources().getColor. This
	 * constructor applies it on Lollipop and later without the -1 check the others make.
	 */
	public AppealDialog(Context context, int statusColor, String title) {
		
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		// requestWindowFeature must run before setContentView in setView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.context = context;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int nStatusColor = context.getResources().getColor(statusColor);
			getWindow().setStatusBarColor(nStatusColor);
		}

		setView(title, true);
	}

	public AppealDialog(Context context, String title) {

		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.context = context;

		try {
			// -1 from HandaApplication.getnStatusColor() leaves the status bar as the theme draws
			// it. A failed colour lookup is only printed and construction goes on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && HandaApplication.getnStatusColor() != -1) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				int nStatusColor = context.getResources().getColor(HandaApplication.getnStatusColor());

				getWindow().setStatusBarColor(nStatusColor);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		setView(title, true);
	}

	/**
	 * isShowAni decides whether the scale-bounce animation plays on open. The other two
	 * constructors always pass true.
	 */
	public AppealDialog(Context context, boolean isShowAni, String title) {

		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.context = context;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && HandaApplication.getnStatusColor() != -1) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int nStatusColor = context.getResources().getColor(HandaApplication.getnStatusColor());
			getWindow().setStatusBarColor(nStatusColor);
		}

		setView(title, isShowAni);
	}
	
	private void setView(String title, boolean isShowAni) {
		try{

		    // resize the window when the keyboard opens
			Window window = this.getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
			window.setAttributes(layoutParams);

			setContentView(R.layout.appeal_guide);

			tvContent = findViewById(R.id.tvContent);
			tvTitle = findViewById(R.id.tvTitle);
			
			if (isShowAni) {
				LinearLayout contentView = findViewById(R.id.contentView);
				contentView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_bounce));
			}
			
			btnCancel = findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Closing waits 300 ms. A Handler built with no arguments posts to the looper
					// of the thread handling the click, which is the main thread.
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							_isOk = false;
							cancel();
						}
					}, 300);
				}
			});
			
			btnOk = findViewById(R.id.btnOk);
			// The caller's title text labels the confirm button; it is not a heading.
			btnOk.setText(title);
			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Both fields must be non-empty, or the tap does nothing and the dialog stays
					// open. For example, a filled tvTitle with an empty tvContent keeps it open.
					// tvTitle's text is what getEmail returns.
					if (tvTitle.getText() != null && tvTitle.getText().toString() != null && tvTitle.getText().toString().length() > 0 &&
							tvContent.getText() != null && tvContent.getText().toString() != null && tvContent.getText().toString().length() > 0) {
						email = tvTitle.getText().toString();
						content = tvContent.getText().toString();
						_isOk = true;
						cancel();
					}

				}
			});

			
		}
		catch(Throwable e)
		{
			// Any failure while building the view is printed, and the dialog cancels itself with
			// _isOk still false.
			e.printStackTrace();
			
			cancel();
		}
	}

	
    public boolean isOk() {
        return _isOk;
    }

	public String getContent() {
		return content;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * setContent and setEmail only change the values the getters return. They do not fill the text
	 * fields.
	 */
	public void setContent(String content) {
		this.content = content;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Shows or hides btnOk, not btnCancel. It needs setView to have bound btnOk first.
	 */
	public void setShowCancelBtn(boolean value){
		if(value)
			btnOk.setVisibility(View.VISIBLE);
		else
			btnOk.setVisibility(View.GONE);
	}
}
