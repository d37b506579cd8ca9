package com.dorretec.android.view;

import com.dorretec.android.share.ShareUtil;

class AdView$14$1 implements ShareUtil.OnAdvertisingIdListener {
	final AdView$14 task;
	private final String codeType;

	AdView$14$1(AdView$14 task, String codeType) {
		this.task = task;
		this.codeType = codeType;
	}

		/**
		 * Runs once the advertising id lookup returns: stores the ad view code with publisher,
		 * media and section, then continues to sending.
		 */
		@Override
		public void onAdvertisingId(String advertingId) {
			
			ShareUtil.getInstance().setAdViewCode(task.adView.mContext, task.adView.a_publisher, task.adView.a_media, task.adView.a_section, 1, task.adView.media_type, codeType, new AdView$14$1$1(this, codeType));
			
		}
}
