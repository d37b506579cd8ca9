/*
 * Adapts a full-screen ad SDK to SubAdlibAdViewCore's callbacks. query reports a failure at once.
 * loadInterstitial builds the SDK's view from the context, which must be an Activity, then
 * requests and shows the ad in one call. The listener maps the SDK's events back: a failed load to
 * failedToReceiveAd, the ad being presented to gotAd, and its dismissal to
 * report(INTERSTITIAL_CLOSED).
 */
package com.mobile.chatting.ads;

import android.app.Activity;
import android.content.Context;

import com.dorrarix.android.sdk.DorrarixFullScreenAdView;
import com.dorrarix.android.sdk.DorrarixFullScreenAdViewListener;
import com.rentanix.adlib.SubAdlibAdViewCore;

/**
 * The mediation's platform "MOBCLIX": a com.dorrarix full-screen ad. It has no banner here, so a
 * banner request passes on to the next platform.
 */
public class SubAdlibAdViewMobclix extends SubAdlibAdViewCore {
    /** Held here: the SDK keeps only weak references to its view while it loads. */
    DorrarixFullScreenAdView ad;

    public SubAdlibAdViewMobclix(Context context) {
        super(context);
    }

    @Override
    public void query() {
        failedToReceiveAd();
    }

    @Override
    public void loadInterstitial() {
        // The cast throws ClassCastException when this view was built with a context that is not
        // an Activity.
        ad = new DorrarixFullScreenAdView((Activity) getContext());
        ad.addDorrarixAdViewListener(new DorrarixFullScreenAdViewListener() {
            public void onFinishLoad(DorrarixFullScreenAdView view) {
            }

            public void onFailedLoad(DorrarixFullScreenAdView view, int errorCode) {
                failedToReceiveAd();
            }

            public void onPresentAd(DorrarixFullScreenAdView view) {
                gotAd();
            }

            public void onDismissAd(DorrarixFullScreenAdView view) {
                report(INTERSTITIAL_CLOSED);
            }
        });
        // The listener is registered before the request, so a load that fails or shows at once
        // still reaches it.
        ad.requestAndDisplayAd();
    }
}
