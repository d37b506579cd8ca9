/*
 * Adapts a banner and an interstitial to the mediation core. query creates the banner, names its
 * section after the slot's view id and starts its service; onResume and onPause start and stop
 * that service, and onDestroy stops it and releases the interstitial. loadInterstitial builds a
 * new interstitial on each call, maps its results the same way as the banner's, and reports a
 * close on its close and back actions.
 */
package com.mobile.chatting.ads;

import android.content.Context;
import android.view.View;

import com.dorretec.android.listner.AdInterstitalListener;
import com.dorretec.android.listner.AdListner;
import com.dorretec.android.view.AdInterstitialView;
import com.dorretec.android.view.AdView;
import com.rentanix.adlib.SubAdlibAdViewCore;

/**
 * The mediation's platform "MEZZO": a com.dorretec image banner and its interstitial. A result
 * of 0 is an ad shown, a negative one a failure; the interstitial's close or back button closes
 * it. Each banner slot is its own section, named by the slot's view id (the SDK refuses a second
 * request of one placement within its interval).
 */
public class SubAdlibAdViewMezzo extends SubAdlibAdViewCore {
    public static final String PUBLISHER = "chatting";
    public static final String MEDIA = "android";
    public static final String INTERSTITIAL_SECTION = "interstitial";

    AdView ad;
    AdInterstitialView interstitial;

    public SubAdlibAdViewMezzo(Context context) {
        super(context);
    }

    @Override
    public void query() {
        ad = new AdView(getContext(), 1, 0, 1);
        ad.setAdListner(new AdListner() {
            public void onFailedToReceive(View view, int errorCode) {
                // Positive codes are ignored: they call neither gotAd nor failedToReceiveAd.
                if (errorCode == 0) {
                    gotAd();
                } else if (errorCode < 0) {
                    failedToReceiveAd();
                }
            }
        });
        // When query runs, getParent() must be a View with a resource id, so this slot must
        // already be attached. For example, a parent with id adTop gives the section "adTop". An
        // id of View.NO_ID makes getResourceEntryName throw Resources.NotFoundException.
        ad.setAdViewCode(PUBLISHER, MEDIA, getResources().getResourceEntryName(((View) getParent()).getId()));
        addView(ad);
        ad.StartService();
    }

    @Override
    public void loadInterstitial() {
        interstitial = new AdInterstitialView(getContext());
        interstitial.setAdListner(new AdListner() {
            public void onFailedToReceive(View view, int errorCode) {
                if (errorCode == 0) {
                    gotAd();
                } else if (errorCode < 0) {
                    failedToReceiveAd();
                }
            }
        });
        interstitial.setInterstitalListener(new AdInterstitalListener() {
            public void onInterstitalToReceive(View view, int oprType) {
                // 3 close, 5 back
                if (oprType == 3 || oprType == 5) {
                    report(INTERSTITIAL_CLOSED);
                }
            }
        });
        interstitial.setAdViewCode(PUBLISHER, MEDIA, INTERSTITIAL_SECTION);
        interstitial.ShowInterstitialView();
    }

    @Override
    public void onResume() {
        // ad is null until query has run, so lifecycle calls made before the first query do
        // nothing.
        if (ad != null) {
            ad.StartService();
        }
    }

    @Override
    public void onPause() {
        if (ad != null) {
            ad.StopService();
        }
    }

    @Override
    public void onDestroy() {
        if (ad != null) {
            ad.StopService();
        }
        if (interstitial != null) {
            // Called only if loadInterstitial has run. The interstitial's onDestroy comes first,
            // then finalize_unregReciver.
            interstitial.onDestroy();
            interstitial.finalize_unregReciver();
        }
    }
}
