/*
 * STAND-IN for the ad mediation library's platform adapter base. An adapter wraps one ad SDK's
 * view: query() asks that SDK for a banner and ends in gotAd() or failedToReceiveAd();
 * loadInterstitial() shows the SDK's interstitial and reports through the given callback.
 */
package com.rentanix.adlib;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class SubAdlibAdViewCore extends FrameLayout {

    /** Codes an adapter reports for its interstitial. */
    public static final int INTERSTITIAL_RECEIVED = 1;
    public static final int INTERSTITIAL_FAILED = -1;
    public static final int INTERSTITIAL_CLOSED = 8527;

    public interface Listener {
        void onResult(SubAdlibAdViewCore adapter, int code);
    }

    Listener listener;
    boolean answered;

    public SubAdlibAdViewCore(Context context) {
        super(context);
    }

    /** Requests a banner from the platform. */
    public abstract void query();

    /** Requests and shows the platform's interstitial; a platform without one fails. */
    public void loadInterstitial() {
        report(INTERSTITIAL_FAILED);
    }

    protected void gotAd() {
        report(INTERSTITIAL_RECEIVED);
    }

    protected void failedToReceiveAd() {
        report(INTERSTITIAL_FAILED);
    }

    protected void report(int code) {
        answered = true;
        if (listener != null) {
            listener.onResult(this, code);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
