package com.dorretec.android.view;

import com.brilavik.common.network.Nt;

/**
 * Passed where a progress listener is required; both callbacks stay empty on purpose.
 */
class AdView$1 implements Nt.OnProgressbarListener {
	final AdView adView;

	AdView$1(AdView adView) {
		this.adView = adView;
	}

		 	// 기존 progress bar 사용 안함
			 
			@Override
			public void show() {
			}

			@Override
			public void hide() {
			}
}
