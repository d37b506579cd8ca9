package com.dorretec.android.view;

import android.os.Handler;

import com.dorretec.android.network.UrlManager;
import com.dorretec.android.share.ShareUtil;
import com.brilavik.common.MZUtils;

class AdView$14 implements Runnable {
	final AdView adView;
	private final String codeType;

	AdView$14(AdView adView, String codeType) {
		this.adView = adView;
		this.codeType = codeType;
	}

		@Override
		public void run() {
			// Does nothing until mfinNetWork is set.
			if (adView.mfinNetWork == false)
				return;
			
			if (MZUtils.isOnline(adView.mContext)) {					
				// Media type 1 picks the image banner URL; any other value picks the reach banner
				// URL.
				if (adView.media_type == 1)
					adView.URL_TAG = UrlManager.getInstance().urlImgBanner(adView.mContext);
				else
					adView.URL_TAG = UrlManager.getInstance().urlReachBanner(adView.mContext);
					
				ShareUtil.getInstance().getMemory();

				ShareUtil.getInstance().getAdvertisingIdForResult(new Handler(), adView.getContext(), new AdView$14$1(this, codeType));		
			}
			else {
				// When offline, reports -100 and removes the pending mRunnable so it does not run
				// again.
				adView.onFailedToReceive(-100);
				if (adView.mHandler != null)
					adView.mHandler.removeCallbacks(adView.mRunnable);
			}
		}
}
