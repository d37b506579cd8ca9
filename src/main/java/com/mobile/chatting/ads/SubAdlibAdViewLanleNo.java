/*
 * Adapts a banner and a full-screen ad to the mediation core. query builds the banner, wires its
 * receipt, failure and status events to the core, and starts loading. loadInterstitial watches the
 * application's activities. When the full-screen activity first starts, its ad view's listener is
 * replaced by a wrapper that forwards every event to that activity and also calls gotAd on the
 * first received ad. When that activity is destroyed, the watcher removes itself and reports
 * either a close or a failure.
 */
package com.mobile.chatting.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.rentanix.adlib.SubAdlibAdViewCore;

import kr.co.lanleno.dmpcontrol.AdListener;
import kr.co.lanleno.dmpcontrol.AdView2;
import kr.co.lanleno.dmpcontrol.LGUDMPActivity;

/**
 * The mediation's platform "LANLENO": a kr.co.lanleno.dmpcontrol banner (AdView2) and its
 * full-screen ad (AdView2.showAd, shown in LGUDMPActivity). As in LGUDMPActivity, statuses 0, 6
 * and 7 keep a banner on screen and any other is a failure.
 */
public class SubAdlibAdViewLanleNo extends SubAdlibAdViewCore {
    public static final String BANNER_ID = "IMAGE-UL";
    public static final String INTERSTITIAL_ID = "IMAGE-UL-F5";
    static final int REQUEST_CODE = 7;

    AdView2 ad;

    public SubAdlibAdViewLanleNo(Context context) {
        super(context);
    }

    @Override
    public void query() {
        ad = new AdView2(getContext());
        ad.setLoadListener(new AdListener() {
            // New-ad, close and charge events are ignored. Only receipt, failure and status affect
            // the mediation.
            public void onNewAd(AdView2 adView, boolean isAdShowing) {
            }

            public void onReceiveAd(AdView2 adView) {
                gotAd();
            }

            public void onCloseAd(AdView2 adView) {
            }

            public void onFailedToReceiveAd(AdView2 adView) {
                failedToReceiveAd();
            }

            public void onChargeInfo(AdView2 adView, boolean isChargeOn) {
            }

            public void onAdStatus(int status) {
                if (status != 0 && status != 6 && status != 7) {
                    failedToReceiveAd();
                }
            }
        });
        ad.setBannerId(BANNER_ID);
        addView(ad);
        ad.loadAd();
    }

    @Override
    public void onDestroy() {
        // query may never have run, in which case ad is still null.
        if (ad != null) {
            ad.destroy();
        }
    }

    /**
     * Opens the full-screen ad. Its ad view reports to its screen as before and, once its ad has
     * loaded, the ad received; its screen closing is then the ad closed, and before that a failure.
     */
    @Override
    public void loadInterstitial() {
        // The cast requires this view to have been created with an Activity context. That
        // activity's Application hosts the lifecycle watcher.
        final Activity activity = (Activity) getContext();
        // Registered before showAd, so the watcher is already in place when the full-screen
        // activity is created and started.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // listening records that the ad view has been wrapped, and received records that gotAd
            // has been sent. Both belong to a single call of loadInterstitial.
            boolean listening, received;

            public void onActivityDestroyed(Activity a) {
                if (a instanceof LGUDMPActivity) {
                    // Unregistered on the first LGUDMPActivity destruction, so each
                    // loadInterstitial reports exactly one outcome.
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                    // If an ad arrived before the screen was destroyed, the closure counts as
                    // INTERSTITIAL_CLOSED. If no ad arrived, it counts as a failure.
                    if (received) {
                        report(INTERSTITIAL_CLOSED);
                    } else {
                        failedToReceiveAd();
                    }
                }
            }

            public void onActivityCreated(Activity a, Bundle b) {
            }

            public void onActivityStarted(Activity a) {
                // onActivityStarted runs again each time the screen returns to the foreground.
                // listening limits the wrapping to the first start that finds an ad view; if none
                // is found, listening stays false and a later start can try again.
                AdView2 view = a instanceof LGUDMPActivity && !listening ? adViewOf(a) : null;
                if (view == null) {
                    return;
                }
                listening = true;
                // The screen itself is the listener being wrapped, so each event still reaches it
                // before anything is added here.
                final AdListener screen = (AdListener) a;
                view.setLoadListener(new AdListener() {
                    public void onNewAd(AdView2 adView, boolean isAdShowing) {
                        screen.onNewAd(adView, isAdShowing);
                    }

                    public void onReceiveAd(AdView2 adView) {
                        screen.onReceiveAd(adView);
                        // received turns true only once, so repeated onReceiveAd calls send gotAd
                        // a single time.
                        if (!received) {
                            received = true;
                            gotAd();
                        }
                    }

                    public void onCloseAd(AdView2 adView) {
                        screen.onCloseAd(adView);
                    }

                    public void onFailedToReceiveAd(AdView2 adView) {
                        screen.onFailedToReceiveAd(adView);
                    }

                    public void onChargeInfo(AdView2 adView, boolean isChargeOn) {
                        screen.onChargeInfo(adView, isChargeOn);
                    }

                    public void onAdStatus(int status) {
                        screen.onAdStatus(status);
                    }
                });
            }

            public void onActivityResumed(Activity a) {
            }

            public void onActivityPaused(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }
        });
        AdView2.showAd(activity, REQUEST_CODE, INTERSTITIAL_ID, false, null);
    }

    /** The full-screen ad's view, a child of the screen's layout. */
    static AdView2 adViewOf(Activity a) {
        // The content view holds the inflated layout as child 0. getChildAt(0) returns null when
        // content is empty, and the loop's body != null check covers that case.
        ViewGroup body = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        // Only direct children of that layout are searched, and the first AdView2 found is
        // returned. For example, a layout with an image at index 0 and the ad view at index 1
        // returns the child at index 1.
        for (int i = 0; body != null && i < body.getChildCount(); i++) {
            if (body.getChildAt(i) instanceof AdView2) {
                return (AdView2) body.getChildAt(i);
            }
        }
        return null;
    }
}
