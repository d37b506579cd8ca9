package com.dorretec.android.view;

import com.brilavik.common.network.data.DataNTSSP;

class AdView$16 implements Runnable {
	final AdView adView;
	private final DataNTSSP data;

	AdView$16(AdView adView, DataNTSSP data) {
		this.adView = adView;
		this.data = data;
	}

				@Override
				public void run() {
					// The name is the last path segment: "x/y/ad.png" gives "ad.png". A null path
					// throws here.
					String imgpath = data.getImg_path();
					String urls[] = imgpath.split("/");
					String refReceive_imgname = urls[urls.length-1];
					adView.ImageFileSave(data.getImg_path(), refReceive_imgname, true);
					adView.endSSPOperator(data, refReceive_imgname);
				}
}
