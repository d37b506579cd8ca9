package com.rentanix.adlib;

import android.content.Context;
import android.widget.FrameLayout;

import kr.co.ad.a_2;
import kr.co.ad.m;
import kr.co.ad.o;
import kr.co.ad.p;
import kr.co.ad.t;
import kr.co.ad.u;

public class AdlibIconAd extends a_2 implements m {

    private boolean paused = false;
    private String placement;
    private m listener;
    /**
     * The alignment defaults to LEFT.
     */
    private t align = t.LEFT;


    public AdlibIconAd(Context context, String placement) {
        super(context);
        this.placement = placement;
    }

    public AdlibIconAd(Context context, String placement, FrameLayout layout) {
        super(context, layout);
        this.placement = placement;
    }

    @Override
    public void setAdListener(m listener){
        this.listener = listener;
    }

    public void setAlign(t align){
        this.align = align;
    }

    public void loadAd() {
        h = this;
        // The alignment name is copied at load time, so setAlign only takes effect on the next
        // loadAd, including the reload in resumeAd.
        v_2 = align.name();
        super.loadAd(placement, u.FLOATING);
    }

    public void resumeAd() {
        super.onResume();
        // A reload happens only after an earlier pauseAd, and only when c_3 is non-empty and g is
        // set. The flag is cleared either way.
        if(paused) {
            if(c_3 != null && !c_3.equals("")) {
                if (g != null) {
                    loadAd();
                }
            }
            paused = false;
        }
    }

    public void pauseAd() {
        super.onPause();
        paused = true;
        // q_2 decides between full destruction and b() on pause.
        if (q_2) {
            destroyAd();
        } else {
            b();
        }
    }

    public void destroyAd() {
        super.a();
    }

    @Override
    public void onReceivedInteraction(String url) {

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
