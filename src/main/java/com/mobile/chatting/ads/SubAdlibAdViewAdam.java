/*
 * Adapts a single ad view to the mediation core. The constructor builds the view, sets its client
 * id and listeners, and adds it to this slot, while query and the lifecycle calls are forwarded to
 * resume, pause and destroy. Every loaded ad calls gotAd and every failure calls
 * failedToReceiveAd.
 */
package com.mobile.chatting.ads;

import android.content.Context;

import com.kakao.adfit.publisher.AdView;
import com.kakao.adfit.publisher.impl.AdError;
import com.rentanix.adlib.SubAdlibAdViewCore;

/**
 * The mediation's platform "ADAM": a com.kakao.adfit banner. Each ad the AdView loads is
 * reported as received; a failed request hands the slot to the next platform.
 */
public class SubAdlibAdViewAdam extends SubAdlibAdViewCore {
    /** The AdFit slot (client id) the app's banners are asked under. */
    public static final String CLIENT_ID = "chatting-banner";

    AdView ad;

    public SubAdlibAdViewAdam(Context context) {
        super(context);
        // Created in the constructor rather than in query, so ad is never null in the lifecycle
        // methods.
        ad = new AdView(context);
        ad.setClientId(CLIENT_ID);
        ad.setOnAdLoadedListener(new AdView.OnAdLoadedListener() {
            public void OnAdLoaded() {
                gotAd();
            }
        });
        ad.setOnAdFailedListener(new AdView.OnAdFailedListener() {
            public void OnAdFailed(AdError errCode, String message) {
                failedToReceiveAd();
            }
        });
        addView(ad);
    }

    /** The AdView starts its requests once shown; here it is already in the slot. */
    @Override
    public void query() {
        ad.resume();
    }

    @Override
    public void onResume() {
        ad.resume();
    }

    @Override
    public void onPause() {
        ad.pause();
    }

    @Override
    public void onDestroy() {
        ad.destroy();
    }
}
