package com.dorretec.android.view;

import android.content.Context;
import android.os.Message;

import com.brilavik.common.MzLog;
import com.brilavik.common.network.data.DataNTSSP;
import com.brilavik.common.network.request.OnConnectionListener;
import com.brilavik.common.network.request.RequestNTCommon;
import com.brilavik.common.network.request.RequestNTCommon.CONNECTION;

class AdView$29 implements OnConnectionListener {
	final AdView adView;
	private final DataNTSSP data;
	private final String requestKey;

	AdView$29(AdView adView, DataNTSSP data, String requestKey) {
		this.adView = adView;
		this.data = data;
		this.requestKey = requestKey;
	}

	@Override
	public void onConnection(Context context, RequestNTCommon.CONNECTION state, RequestNTCommon net, Message msg) {		
		// Only a successful send marks the data as clicked and records this request key in the
		// shared static SAVEREQUESTKEY. A failed send leaves both unchanged.
		if (state == CONNECTION.NETWORK_SUCCESS) {
			MzLog.d("sendapi -->" + data.getSsp_click() + " : success");
			data.setChk_ssp_click(DataNTSSP.SSPCLICK.YES);
			AdView.SAVEREQUESTKEY = requestKey;
			MzLog.d("sendapi -->" + "request_key : " + requestKey + data.getSsp_click() + " : success");
		} else {
			MzLog.d("sendapi -->" + data.getSsp_click() + " : fail");
		}
	}

	/**
	 * Lack of internet support is only logged. The click stays unmarked.
	 */
	@Override
	public void onInternetNotSupport(Context context, RequestNTCommon net, Message msg) {
		MzLog.d("sendapi -->" + data.getSsp_click() + " : onInternetNotSupport");
	}
}
