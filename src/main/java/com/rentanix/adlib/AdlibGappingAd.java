package com.rentanix.adlib;

import android.content.Context;
import android.widget.FrameLayout;

import kr.co.ad.a_2;
import kr.co.ad.m;
import kr.co.ad.o;
import kr.co.ad.p;
import kr.co.ad.u;
import kr.co.ad.v;

public class AdlibGappingAd extends a_2 implements m {

    private String placement;
    private m listener;

	public AdlibGappingAd(Context context, String placement, FrameLayout layout) {
		super(context, layout);
        this.placement = placement;
	}

    @Override
    public void setAdListener(m listener){
        this.listener = listener;
    }

    public void loadAd() {
        // h and the menu state are assigned before super.loadAd, so they are in place when loading
        // starts.
        h = this;
        setGappingMenuState(v.CLOSE_EXCEPT);
        super.loadAd(placement, u.INTERSTITIAL_OLD);
    }

    public void resumeAd() {
        super.onResume();
    }

    public void pauseAd() {
        super.onPause();
    }

    public void destroyAd() {
        super.a();
    }

    @Override
    public void onReceivedInteraction(String url) {

        // The listener is optional, and every callback is forwarded only when one is set.
        if(listener != null){
            listener.onReceivedInteraction(url);
        }
    }

    @Override
    public void onChangeStatus(p status) {

        if(listener != null){
            listener.onChangeStatus(status);
        }
    }

    @Override
    public void onFailedToReceiveAd(AdError error) {

        // The listener hears about the failure before super.b() runs.
        if(listener != null){
            listener.onFailedToReceiveAd(error);
        }

        super.b();
    }

    @Override
    public void onReceiveAd() {

        if(listener != null){
            listener.onReceiveAd();
        }
    }

    @Override
    public void onReceiveEvent(o event) {

        if(listener != null){
            listener.onReceiveEvent(event);
        }
    }
}
