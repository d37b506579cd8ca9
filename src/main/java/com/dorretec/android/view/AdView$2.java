package com.dorretec.android.view;

import android.content.Context;
import android.os.Message;

import com.brilavik.common.network.data.DataNTBanner;
import com.brilavik.common.network.request.OnConnectionListener;
import com.brilavik.common.network.request.RequestNTCommon;
import com.brilavik.common.network.request.RequestNTCommon.CONNECTION;

class AdView$2 implements OnConnectionListener {
	final AdView adView;

	AdView$2(AdView adView) {
		this.adView = adView;
	}

		@Override
		public void onConnection(Context context, RequestNTCommon.CONNECTION state, RequestNTCommon net, Message msg) {

			if (state == CONNECTION.NETWORK_SUCCESS) {
				// The result is stored before its error code is checked, so failed responses are
				// kept too.
				final DataNTBanner adinfo = (DataNTBanner) net.getResult();				
				adView.setAdverInfoBean(adinfo);
				// A null or empty error code counts as failure and reports -200, like a network
				// failure. Codes not handled below report nothing.
				if (adinfo.getError_code() != null && adinfo.getError_code().length() > 0) {
					final String error = adinfo.getError_code();
					if ("0".equals(error)) {
						String sp_use = adinfo.getUse_ssp(); 
						String sp_type = adinfo.getAd_type();
						// SSP is used only when use_ssp is "1" and ad_type is "4"; otherwise the
						// plain banner path runs.
						if ("1".equals(sp_use) && "4".equals(sp_type)) {
							adView.requestUseSSp();
						} else {
							adView.requestNotSSp();
						}
						
						
					} else if ("1".equals(error)) {
						// Error codes "1" to "4" map to -300 through -600.
						adView.onFailedToReceive(-300);
					} else if ("2".equals(error)) {
						adView.onFailedToReceive(-400);
					} else if ("3".equals(error)) {
						adView.onFailedToReceive(-500);					
					} else if ("4".equals(error)) {
						adView.onFailedToReceive(-600);
					} else if ("5".equals(error)) {
						// Code "5" still tries SSP when use_ssp is "1", whatever the ad type.
						if ("1".equals(adinfo.getUse_ssp()))
							adView.requestUseSSp();
						else
							adView.onFailedToReceive(-700);
					}				
				} else {
					adView.onFailedToReceive(-200);
				}				
			} else {
				adView.onFailedToReceive(-200);
			}
		}

		@Override
		public void onInternetNotSupport(Context context, RequestNTCommon net, Message msg) {
			adView.onFailedToReceive(-100);
		}
}
