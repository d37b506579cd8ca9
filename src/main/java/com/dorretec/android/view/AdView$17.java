package com.dorretec.android.view;

class AdView$17 implements Runnable {
	final AdView adView;

	AdView$17(AdView adView) {
		this.adView = adView;
	}

				/**
				 * Defers EndOperator to whatever queue or thread runs this.
				 */
				@Override
				public void run() {
					adView.EndOperator();
				}
}
