package com.dorretec.android.view;

import android.content.Context;
import android.os.Message;

import com.brilavik.common.MzLog;
import com.brilavik.common.network.data.DataBannerAD;
import com.brilavik.common.network.request.OnConnectionListener;
import com.brilavik.common.network.request.RequestNTCommon;
import com.brilavik.common.network.request.RequestNTCommon.CONNECTION;

class AdView$31 implements OnConnectionListener {
	final AdView adView;
	private final DataBannerAD ad;

	AdView$31(AdView adView, DataBannerAD ad) {
		this.adView = adView;
		this.ad = ad;
	}

	/**
	 * The impression report result is only logged. A failure is neither retried nor reported, and
	 * lack of internet support is ignored.
	 */
	@Override
	public void onConnection(Context context, RequestNTCommon.CONNECTION state, RequestNTCommon net, Message msg) {
		
		if (state == CONNECTION.NETWORK_SUCCESS) {
			MzLog.d("sendapi --> "+ad.getImpression_api()+" 뷰 리포트 전송 성공");
		} else {
			MzLog.d("sendapi --> "+ad.getImpression_api()+" 뷰 리포트 전송 실패");
		}
	}

	@Override
	public void onInternetNotSupport(Context context, RequestNTCommon net, Message msg) {
	}
}
