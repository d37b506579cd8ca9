package com.dorretec.android.view;

class AdView$3 implements Runnable {
	final AdView adView;

	AdView$3(AdView adView) {
		this.adView = adView;
	}

			/**
			 * nFileIdx is read when this runs, not when it was posted.
			 */
			@Override
			public void run()
			{
				adView.RotationImage(adView.nFileIdx);
			}
}
