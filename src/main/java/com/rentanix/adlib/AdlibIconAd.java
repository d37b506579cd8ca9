/*
 * Wraps the base ad view as a floating icon ad for one placement, with an alignment that becomes
 * the base position on each load. Base callbacks come to this wrapper and are relayed to an
 * optional outer listener, and a failure also stops the ad. pauseAd records the pause and destroys
 * or stops the ad. The next resumeAd may reload it under the conditions checked there.
 */
package com.rentanix.adlib;

import android.content.Context;
import android.widget.FrameLayout;

import kr.co.ad.AdEvent;
import kr.co.ad.AdListener;
import kr.co.ad.AdStatus;
import kr.co.ad.AdType;
import kr.co.ad.AdViewBase;
import kr.co.ad.FloatingPosition;

public class AdlibIconAd extends AdViewBase implements AdListener {

    private boolean paused = false;
    private String placement;
    private AdListener listener;
    /**
     * Read only inside loadAd, so setAlign affects the next load or reload, not the ad already
     * shown.
     */
    private FloatingPosition align = FloatingPosition.LEFT;


    public AdlibIconAd(Context context, String placement) {
        super(context);
        this.placement = placement;
    }

    public AdlibIconAd(Context context, String placement, FrameLayout layout) {
        super(context, layout);
        this.placement = placement;
    }

    @Override
    public void setAdListener(AdListener listener){
        this.listener = listener;
    }

    public void setAlign(FloatingPosition align){
        this.align = align;
    }

    public void loadAd() {
        super.listener = this;
        // The enum constant's name, for example LEFT, is the string the base class receives as its
        // position.
        position = align.name();
        super.loadAd(placement, AdType.FLOATING);
    }

    public void resumeAd() {
        super.onResume();
        // A reload happens only after an earlier pauseAd, and only when lastAdId is non-empty and
        // adType is set. The flag is cleared either way.
        if(paused) {
            if(lastAdId != null && !lastAdId.equals("")) {
                if (adType != null) {
                    // The reload goes through this class's loadAd. It keeps the same placement,
                    // registers the wrapper as listener again and applies the current alignment.
                    loadAd();
                }
            }
            paused = false;
        }
    }

    public void pauseAd() {
        super.onPause();
        paused = true;
        // keepAlive decides between full destruction and stopAd() on pause.
        if (keepAlive) {
            destroyAd();
        } else {
            stopAd();
        }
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
