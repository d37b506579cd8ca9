/*
 * Wraps the base ad view as an old-style interstitial for one placement. loadAd registers the
 * wrapper itself as the base class's listener. Each callback is then relayed to the listener given
 * through setAdListener, if one is set. The lifecycle methods forward straight to the base class.
 * With no outer listener, callbacks are dropped, though a failure still stops the ad.
 */
package com.rentanix.adlib;

import android.content.Context;
import android.widget.FrameLayout;

import kr.co.ad.AdEvent;
import kr.co.ad.AdListener;
import kr.co.ad.AdStatus;
import kr.co.ad.AdType;
import kr.co.ad.AdViewBase;
import kr.co.ad.GappingMenuState;

public class AdlibGappingAd extends AdViewBase implements AdListener {

    private String placement;
    private AdListener listener;

	public AdlibGappingAd(Context context, String placement, FrameLayout layout) {
		super(context, layout);
        this.placement = placement;
	}

    @Override
    public void setAdListener(AdListener listener){
        this.listener = listener;
    }

    public void loadAd() {
        // super.listener and the menu state are assigned before super.loadAd, so they are in place
        // when loading starts.
        super.listener = this;
        setGappingMenuState(GappingMenuState.CLOSE_EXCEPT);
        super.loadAd(placement, AdType.INTERSTITIAL_OLD);
    }

    public void resumeAd() {
        super.onResume();
    }

    public void pauseAd() {
        super.onPause();
    }

    public void destroyAd() {
        super.destroy();
    }

    @Override
    public void onReceivedInteraction(String url) {

        if(listener != null){
            listener.onReceivedInteraction(url);
        }
    }

    @Override
    public void onChangeStatus(AdStatus status) {

        if(listener != null){
            listener.onChangeStatus(status);
        }
    }

    @Override
    public void onFailedToReceiveAd(AdError error) {

        // The listener hears about the failure before super.stopAd() runs.
        if(listener != null){
            listener.onFailedToReceiveAd(error);
        }

        super.stopAd();
    }

    @Override
    public void onReceiveAd() {

        if(listener != null){
            listener.onReceiveAd();
        }
    }

    @Override
    public void onReceiveEvent(AdEvent event) {

        if(listener != null){
            listener.onReceiveEvent(event);
        }
    }
}
