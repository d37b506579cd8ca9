package com.dorretec.android.view;

import com.dorretec.android.share.ShareUtil;
import com.brilavik.common.MzLog;

import java.net.URL;
import java.net.URLConnection;

class AdView$30 implements Runnable {
	final AdView adView;
	private final String strParam;

	AdView$30(AdView adView, String strParam) {
		this.adView = adView;
		this.strParam = strParam;
	}

			@Override
			public void run()
			{
				// Opening and then closing the input stream is what sends the request; the
				// response body is discarded.
				try {
					 URL url = new URL(strParam);
				     URLConnection conn = url.openConnection();
					 conn.setRequestProperty("User-Agent", ShareUtil.getInstance().getDeviceHeader());
					 // Connecting may take up to 4 s and reading up to 3 s. Any failure is logged
					 // only in debug mode.
					 conn.setConnectTimeout(4000);
					 conn.setReadTimeout(3000);
					 conn.getInputStream().close();
				}
				catch (Exception e) {
					if (adView.mDebug)
						MzLog.d("Failed to SendClickInfoToServer : " + e.toString());
				}									
			}
}
