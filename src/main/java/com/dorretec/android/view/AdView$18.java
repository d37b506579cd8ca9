package com.dorretec.android.view;

import android.content.Context;
import android.os.Message;

import com.brilavik.common.network.data.DataNTSSP;
import com.brilavik.common.network.request.OnConnectionListener;
import com.brilavik.common.network.request.RequestNTCommon;
import com.brilavik.common.network.request.RequestNTCommon.CONNECTION;

class AdView$18 implements OnConnectionListener {
	final AdView adView;

	AdView$18(AdView adView) {
		this.adView = adView;
	}

	@Override
	public void onConnection(Context context, RequestNTCommon.CONNECTION state, RequestNTCommon net, Message msg) {
		
		// Only error code "0" continues to the SSP detail request.
		if (state == CONNECTION.NETWORK_SUCCESS) {
			final DataNTSSP dts = (DataNTSSP) net.getResult();
			if (dts.getError_code().equalsIgnoreCase("0"))
				adView.requestDetailSSP(dts);
			else
				if (adView.adbean.getError_code().equalsIgnoreCase("5")) {
					adView.onFailedToReceive(-700);
				} else {
					adView.requestNotSSp();
				}
		} else {
			// A network failure takes the same fallback.
			if (adView.adbean.getError_code().equalsIgnoreCase("5")) {
				adView.onFailedToReceive(-700);
			} else {
				adView.requestNotSSp();
			}
		}
	}

	@Override
	public void onInternetNotSupport(Context context, RequestNTCommon net, Message msg) {
	}
}
