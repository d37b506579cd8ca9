/*
 * Shows a message with a confirm control and a close control and records which one the user chose.
 * The constructors may colour the status bar. Then setView inflates the layout, puts the message
 * in tvContent and labels btnOk with btnTitle. Both choices close the dialog after 300 ms: the
 * confirm container sets _isOk true and the close image sets it false. isOk is therefore
 * meaningful once the dialog has been cancelled.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.chatting.R;

import tordalix.app.libs.HandaApplication;

public class CommonAlertDialog extends Dialog {
	ImageView btnCancel;
	TextView tvTopbar;
	TextView tvMessage;
	TextView btnOk;
    boolean _isOk;

	private Context context;
	
	/**
	 * statusColor is a colour resource id. Here it is applied on Lollipop and later without
	 * checking for -1.
	 */
	public CommonAlertDialog(Context context, int statusColor, String title, String message, String linkUrl, String btnTitle) {
		
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.context = context;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int nStatusColor = context.getResources().getColor(statusColor);
			getWindow().setStatusBarColor(nStatusColor);
		}

		setView(message, btnTitle, true);
	}

	public CommonAlertDialog(Context context, String message, String btnTitle) {

		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.context = context;

		try {
			// A value of -1 means no colour is configured and the theme's status bar stays. Any
			// lookup failure is only printed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && HandaApplication.getnStatusColor() != -1) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				int nStatusColor = context.getResources().getColor(HandaApplication.getnStatusColor());

				getWindow().setStatusBarColor(nStatusColor);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		setView(message, btnTitle, true);
	}

	/**
	 * isShowAni chooses whether the bounce animation plays. The other constructors always pass
	 * true.
	 */
	public CommonAlertDialog(Context context, boolean isShowAni, String title, String message, String linkUrl, String btnTitle) {

		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.context = context;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && HandaApplication.getnStatusColor() != -1) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			int nStatusColor = context.getResources().getColor(HandaApplication.getnStatusColor());
			getWindow().setStatusBarColor(nStatusColor);
		}

		setView(message, btnTitle, isShowAni);
	}
	
	private void setView(String message, String btnTitle, boolean isShowAni) {
		try{

		    // resize the window when the keyboard opens
			Window window = this.getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
			window.setAttributes(layoutParams);

			// dialog_common_alert must contain contentView, tvContent, btnCancel, btnOk and
			// btnOkContainer. A missing id throws and falls into the catch below, which cancels
			// the dialog.
			setContentView(R.layout.dialog_common_alert);
			
			if (isShowAni) {
				LinearLayout contentView = findViewById(R.id.contentView);
				contentView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_bounce));
			}
			
			tvMessage = findViewById(R.id.tvContent);
			tvMessage.setText(message);
			
			btnCancel = findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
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
			btnOk.setText(btnTitle);
			
			// Taps are handled by btnOkContainer rather than btnOk, so the whole container area
			// confirms.
			LinearLayout btnOkContainer = findViewById(R.id.btnOkContainer);
			btnOkContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Handler mHandler = new Handler();
					// Each tap posts its own runnable. Example: tapping close and then confirm
					// within 300 ms runs the close runnable first (false, cancel) and then the
					// confirm runnable (true), so the last tap decides _isOk.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							_isOk = true;
							cancel();
						}
					}, 300);
				}
			});

			
		}
		catch(Throwable e)
		{
			// A failed build is printed and closes the dialog with _isOk false.
			e.printStackTrace();
			
			cancel();
		}
	}

	
    /**
     * Stays false if the dialog is closed any other way, such as the back key, because cancel
     * alone never sets it.
     */
    public boolean isOk() {
        return _isOk;
    }

	/**
	 * Toggles btnOk, not btnCancel. It requires a successful setView, or btnOk is null.
	 */
	public void setShowCancelBtn(boolean value){
		if(value)
			btnOk.setVisibility(View.VISIBLE);
		else
			btnOk.setVisibility(View.GONE);
	}
}
