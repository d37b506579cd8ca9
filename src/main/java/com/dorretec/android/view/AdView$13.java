package com.dorretec.android.view;

import android.content.Context;

import com.dorretec.android.share.ShareUtil;

class AdView$13 implements Runnable {
	final AdView adView;
	private final Context context;

	AdView$13(AdView adView, Context context) {
		this.adView = adView;
		this.context = context;
	}

	@Override
	public void run() {
		String isGPS = ShareUtil.getInstance().getIsGPS(context);
		// Only the exact string "1" turns GPS use on; this never turns it off.
		if (isGPS != null && "1".equals(isGPS))
			adView.mIsGPSUse = true;		
	}
}
