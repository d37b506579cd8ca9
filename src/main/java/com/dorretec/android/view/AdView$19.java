package com.dorretec.android.view;

import com.dorretec.android.share.ShareUtil;

class AdView$19 implements Runnable {
	final AdView adView;
	private final boolean enabled;

	AdView$19(AdView adView, boolean enabled) {
		this.adView = adView;
		this.enabled = enabled;
	}

				@Override
				public void run() {
					// Saves the flag as "1" or "0" under key "Loaction" in preferences.
					String val = "1";
					if (enabled == false)
						val = "0";
					ShareUtil.getInstance().savePreferences(adView.mContext, "Loaction", "Loaction", val);
				}
}
