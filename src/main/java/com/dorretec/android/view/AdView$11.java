package com.dorretec.android.view;

import android.os.Handler;
import android.os.Message;

class AdView$11 extends Handler {
	final AdView adView;

	AdView$11(AdView adView) {
		this.adView = adView;
	}

		/**
		 * Any message, whatever it holds, just forces the ad view to redraw.
		 */
		@Override
		public void handleMessage(Message msg) {
			adView.invalidate();
		}
}
