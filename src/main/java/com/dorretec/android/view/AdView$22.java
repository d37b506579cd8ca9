package com.dorretec.android.view;

import android.content.Context;
import android.os.Message;

import com.brilavik.common.MzLog;
import com.brilavik.common.network.request.OnConnectionListener;
import com.brilavik.common.network.request.RequestNTCommon;
import com.brilavik.common.network.request.RequestNTCommon.CONNECTION;

/**
 * Results are only logged with the act label. Nothing is retried or reported back to the view.
 */
class AdView$22 implements OnConnectionListener {
	final AdView adView;
	private final String act;

	AdView$22(AdView adView, String act) {
		this.adView = adView;
		this.act = act;
	}

	@Override
	public void onConnection(Context context, RequestNTCommon.CONNECTION state, RequestNTCommon net, Message msg) {
		
		if (state == CONNECTION.NETWORK_SUCCESS) {
			MzLog.d("sendapi "+act+" : success");
		} else {
			MzLog.d("sendapi "+act+" : fail");
		}
	}

	@Override
	public void onInternetNotSupport(Context context, RequestNTCommon net, Message msg) {
		MzLog.d(act + " : onInternetNotSupport");
	}
}
