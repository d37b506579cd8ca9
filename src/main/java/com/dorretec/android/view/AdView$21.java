package com.dorretec.android.view;

import com.brilavik.common.network.data.DataNTSSP;

class AdView$21 implements Runnable {
	final AdView adView;
	private final DataNTSSP data;
	private final String imagename;

	AdView$21(AdView adView, DataNTSSP data, String imagename) {
		this.adView = adView;
		this.data = data;
		this.imagename = imagename;
	}

				/**
				 * nFileIdx is read when this runs, not when it was created.
				 */
				@Override
				public void run() {
					adView.RotationSSPImage(adView.nFileIdx, data, imagename);
				}
}
