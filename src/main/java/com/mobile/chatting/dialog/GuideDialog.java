/*
 * Shows the fixed dialog_guide layout with a close control and a confirm control and records the
 * choice in _isOk. The constructor colours the status bar when HandaApplication gives a colour
 * other than -1. It then builds the view with the bounce animation. Both controls close the dialog
 * 300 ms after the tap.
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

public class GuideDialog extends Dialog {
	ImageView btnCancel;
	TextView tvTopbar;
	TextView tvMessage;
	TextView btnOk;
    /**
     * Package-private with no getter in this class, so only code in the same package reads the
     * choice.
     */
    boolean _isOk;

	private Context context;
	
	public GuideDialog(Context context) {
		
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.context = context;

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && HandaApplication.getnStatusColor() != -1) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				int nStatusColor = context.getResources().getColor(HandaApplication.getnStatusColor());

				getWindow().setStatusBarColor(nStatusColor);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		// Always animates; this class has no constructor that turns the animation off.
		setView(true);
	}
	

	
	private void setView(boolean isShowAni) {
		try{

		    // resize the window when the keyboard opens
			Window window = this.getWindow();
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
			window.setAttributes(layoutParams);

			// The layout must hold contentView, btnCancel and btnOkContainer. A missing id throws,
			// and the catch cancels the dialog.
			setContentView(R.layout.dialog_guide);
			
			if (isShowAni) {
				LinearLayout contentView = findViewById(R.id.contentView);
				contentView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_bounce));
			}

			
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
			
			
			LinearLayout btnOkContainer = findViewById(R.id.btnOkContainer);
			btnOkContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Records confirm 300 ms after the tap, then closes. A later close tap within
					// that window can still reset _isOk to false.
					Handler mHandler = new Handler();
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
			// Build failures are printed and the dialog closes, leaving _isOk false.
			e.printStackTrace();
			
			cancel();
		}
	}

}
