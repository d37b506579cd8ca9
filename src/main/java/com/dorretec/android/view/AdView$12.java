package com.dorretec.android.view;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

class AdView$12 extends Handler {
	final AdView adView;

	AdView$12(AdView adView) {
		this.adView = adView;
	}

		@Override
		public void handleMessage(Message msg) {
			// Expects a Drawable in obj; does nothing if the message, the drawable or the web view
			// is null.
			if (msg == null)
				return;
			Drawable redraw = (Drawable)msg.obj;
			if (redraw != null && adView.mSdkWebView != null) {
				adView.mSdkWebView.setBackImage(redraw);
				adView.invalidate();
			}
			
		}
}
