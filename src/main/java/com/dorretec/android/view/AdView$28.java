package com.dorretec.android.view;

import android.os.Message;

import com.dorretec.android.view.AdView.SSPAdmState;
import com.brilavik.common.network.data.DataNTSSP;

class AdView$28 implements AdView.OnSSPAdmListener {
	final AdView adView;
	private final DataNTSSP data;

	AdView$28(AdView adView, DataNTSSP data) {
		this.adView = adView;
		this.data = data;
	}

	@Override
	public void onSSpAdmState(SSPAdmState state) {
		// A view sends the impression URL tagged "4Ssp_imp". A click goes to the SSP click
		// request.
		if (state == SSPAdmState.VIEW) {
			Message msg = new Message();
			msg.obj = "4"+"Ssp_imp";
			adView.simpleServerapi(data.getSsp_imp(), msg);
		} else if (state == SSPAdmState.CLICK) {
			adView.requestSSPClick(data);
		}
		
	}
}
