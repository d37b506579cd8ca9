/*
 * Asks the user to confirm a refresh and lets them toggle a stored PREF_REFRESH_ONCE flag.
 * Building the view forces that flag to true and shows the ticked checkbox, so each new dialog
 * starts ticked whatever was saved before. Tapping btnOnce reads the stored flag, flips it and
 * swaps the image to match, so the preference, not a field, holds the checkbox state. Confirm and
 * close set _isOk and cancel after 300 ms.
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
import com.mobile.chatting.util.SharedPreference;

import tordalix.app.libs.HandaApplication;

public class RefreshDialog extends Dialog {


	ImageView btnCancel, btnCheck;
	TextView tvTopbar;
	TextView tvMessage;
	TextView btnOk;
    boolean _isOk;
	private LinearLayout btnOnce;

	/**
	 * Kept for the animation load and every preference read and write.
	 */
	Context context;

    public RefreshDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.context = context;
		try {
			// -1 means no configured colour. Failures here are printed and do not stop
			// construction.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && HandaApplication.getnStatusColor() != -1) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				int nStatusColor = context.getResources().getColor(HandaApplication.getnStatusColor());

				getWindow().setStatusBarColor(nStatusColor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


        setView(true);
    }


    private void setView(boolean isShowAni) {
        try {

            // resize the window when the keyboard opens
            Window window = this.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            window.setAttributes(layoutParams);

            setContentView(R.layout.dialog_refresh);

			// btnOnce is the tap target, while btnCheck only shows the checkbox image.
			btnOnce = findViewById(R.id.btnOnce);
			btnCheck = findViewById(R.id.btnCheck);
            if (isShowAni) {
                LinearLayout contentView = findViewById(R.id.contentView);
                contentView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scale_bounce));
            }


			// Written on every construction, so the previous choice is overwritten before the user
			// sees the dialog.
			btnCheck.setImageResource(R.drawable.popup_checkbox_on);
			SharedPreference.putSharedPreference(context, "PREF_REFRESH_ONCE", true);

			btnOnce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The stored value drives the toggle: true gives the unticked image and saves
					// false, and false gives the ticked image and saves true. Example: the dialog
					// opens at true, one tap saves false, and a second tap saves true.
					if (SharedPreference.getBooleanSharedPreference(context, "PREF_REFRESH_ONCE", false)) {
						btnCheck.setImageResource(R.drawable.popup_checkbox);
						SharedPreference.putSharedPreference(context, "PREF_REFRESH_ONCE", false);
					} else {
						btnCheck.setImageResource(R.drawable.popup_checkbox_on);
						SharedPreference.putSharedPreference(context, "PREF_REFRESH_ONCE", true);
					}
				}
			});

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

                    // Closes 300 ms after the tap. A Handler created here posts to the clicking
                    // thread's looper.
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
            // If building fails after the flag was written, the flag stays true and the dialog
            // cancels with _isOk false.
            e.printStackTrace();

            cancel();
        }
    }


    /**
     * Read after the dialog closes. PREF_REFRESH_ONCE keeps the checkbox choice whichever button
     * closed the dialog, including a back-key cancel.
     */
    public boolean isOk() {
        return _isOk;
    }
}
