package com.dorretec.android.view;

import com.brilavik.common.network.data.DataBannerAD;

class AdView$15 implements Runnable {
	final AdView adView;
	private final DataBannerAD data;

	AdView$15(AdView adView, DataBannerAD data) {
		this.adView = adView;
		this.data = data;
	}

				/**
				 * EndOperator runs only after ImageFileSave has returned.
				 */
				@Override
				public void run() {
					adView.ImageFileSave(data.getImg_path(), data.getImg_name().toString(), false);
					adView.EndOperator();
				}
}
