/*
 * STAND-IN for the ad mediation library's AdlibManager (an ad service, not rebuilt). For a
 * banner slot it creates the adapter of each bound platform in turn, by class name, puts its
 * view in the slot and asks it for an ad, moving to the next platform when one fails or has not
 * answered in {@link #ANSWER_TIMEOUT_MS}; a bound class that does not exist is passed over. It
 * reports through the handler forms the app uses: a Handler (what 1 received, -1 one failed,
 * -2 all failed; interstitial 1, -1, 8526 all failed, 8527 closed), an AdsHandler (AdFactory
 * codes: AD_RENDERING_SUCCESS for an ad, AD_RENDERING_FAILED when every platform failed,
 * AD_EMPTY when none is bound) and an AdlibManager.AdsHandler.
 */
package com.rentanix.adlib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdlibManager {

    public interface AdsHandler {
        void onChangedAdStatus(int line_number, int which_ads, boolean is_viewable);

        void onClick();

        void onClosed();

        void onClosedVideo();

        void onFailedToReceiveAD();

        void onLoadedAD();

        void onLoadedVideo();

        void onPopup();
    }

    public static final int AD_RECEIVED = 1;
    public static final int AD_FAILED = -1;
    public static final int AD_ALL_FAILED = -2;
    public static final int INTERSTITIAL_ALL_FAILED = 8526;
    public static final int INTERSTITIAL_CLOSED = 8527;
    /** A platform that has not answered a request in this time is passed over as failed. */
    public static final long ANSWER_TIMEOUT_MS = 10000;

    private final String apiKey;
    private Activity activity;
    private boolean testMode;
    private String keyword;
    private Handler handler;
    private com.rentanix.adlib.AdsHandler adsHandler;
    private AdsHandler listener;
    private AdlibAdViewContainer container;
    private SubAdlibAdViewCore banner;
    private SubAdlibAdViewCore interstitial;
    private final Handler timer = new Handler(Looper.getMainLooper());

    public AdlibManager(String apiKey) {
        this.apiKey = apiKey;
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    public void onResume(Activity activity) {
        if (banner != null) {
            banner.onResume();
        }
    }

    public void onPause(Activity activity) {
        if (banner != null) {
            banner.onPause();
        }
    }

    public void onDestroy(Activity activity) {
        if (banner != null) {
            banner.onDestroy();
            banner = null;
        }
        if (interstitial != null) {
            interstitial.onDestroy();
            interstitial = null;
        }
    }

    public void setAdlibTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setAdsHandler(Handler handler) {
        this.handler = handler;
    }

    public void setAdsHandler(com.rentanix.adlib.AdsHandler adsHandler) {
        this.adsHandler = adsHandler;
    }

    public void setAdsHandler(AdsHandler listener) {
        this.listener = listener;
    }

    public boolean isVideoReady() {
        return false;
    }

    public void showVideo() {
        if (listener != null) {
            listener.onClosedVideo();
        }
    }

    /** Puts a banner of the first platform that has one in the container with this id. */
    public void setAdsContainer(int id) {
        if (banner != null) {
            banner.listener = null;
            banner.onDestroy();
        }
        container = (AdlibAdViewContainer) activity.findViewById(id);
        nextBanner(adapters(), 0);
    }

    private void nextBanner(final List<SubAdlibAdViewCore> adapters, final int index) {
        if (index >= adapters.size()) {
            send(handler, AD_ALL_FAILED, null);
            callback(adapters.isEmpty() ? AdFactory.AD_EMPTY : AdFactory.AD_RENDERING_FAILED, null);
            if (listener != null) {
                listener.onFailedToReceiveAD();
            }
            return;
        }
        final SubAdlibAdViewCore adapter = adapters.get(index);
        final String name = adapter.getClass().getName();
        adapter.listener = new SubAdlibAdViewCore.Listener() {
            @Override
            public void onResult(SubAdlibAdViewCore source, int code) {
                if (code == SubAdlibAdViewCore.INTERSTITIAL_RECEIVED) {
                    send(handler, AD_RECEIVED, name);
                    callback(AdFactory.AD_RENDERING_SUCCESS, name);
                    if (listener != null) {
                        listener.onLoadedAD();
                        listener.onPopup();
                    }
                } else if (code == SubAdlibAdViewCore.INTERSTITIAL_FAILED) {
                    source.listener = null;
                    container.removeView(source);
                    source.onDestroy();
                    send(handler, AD_FAILED, name);
                    nextBanner(adapters, index + 1);
                }
            }
        };
        container.removeAllViews();
        container.addView(adapter);
        banner = adapter;
        adapter.query();
        awaitAnswer(adapter);
    }

    public void loadFullInterstitialAd(Activity activity, Handler handler) {
        nextInterstitial(adapters(), 0, handler, null);
    }

    public void loadFullInterstitialAd(Activity activity, com.rentanix.adlib.AdsHandler adsHandler) {
        nextInterstitial(adapters(), 0, null, adsHandler);
    }

    private void nextInterstitial(final List<SubAdlibAdViewCore> adapters, final int index,
                                  final Handler handler, final com.rentanix.adlib.AdsHandler adsHandler) {
        if (index >= adapters.size()) {
            send(handler, INTERSTITIAL_ALL_FAILED, null);
            if (adsHandler != null) {
                adsHandler.adsCallback(adapters.isEmpty() ? AdFactory.AD_EMPTY : AdFactory.AD_RENDERING_FAILED, null);
            }
            return;
        }
        final SubAdlibAdViewCore adapter = adapters.get(index);
        final String name = adapter.getClass().getName();
        adapter.listener = new SubAdlibAdViewCore.Listener() {
            @Override
            public void onResult(SubAdlibAdViewCore source, int code) {
                if (code == SubAdlibAdViewCore.INTERSTITIAL_FAILED) {
                    source.listener = null;
                    source.onDestroy();
                    send(handler, AD_FAILED, name);
                    nextInterstitial(adapters, index + 1, handler, adsHandler);
                    return;
                }
                send(handler, code, name);
                if (adsHandler != null && code == SubAdlibAdViewCore.INTERSTITIAL_RECEIVED) {
                    adsHandler.adsCallback(AdFactory.AD_RENDERING_SUCCESS, name);
                }
            }
        };
        interstitial = adapter;
        adapter.loadInterstitial();
        awaitAnswer(adapter);
    }

    private void awaitAnswer(final SubAdlibAdViewCore adapter) {
        timer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!adapter.answered) {
                    adapter.failedToReceiveAd();
                }
            }
        }, ANSWER_TIMEOUT_MS);
    }

    /** An adapter for each bound platform whose class exists, in binding order. */
    private List<SubAdlibAdViewCore> adapters() {
        List<SubAdlibAdViewCore> adapters = new ArrayList<SubAdlibAdViewCore>();
        for (Map.Entry<String, String> platform : AdlibConfig.getInstance().platforms.entrySet()) {
            try {
                Class<?> cls = Class.forName(platform.getValue());
                adapters.add((SubAdlibAdViewCore) cls.getConstructor(android.content.Context.class).newInstance(activity));
            } catch (ClassNotFoundException e) {
                // a platform whose SDK is not in the app
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return adapters;
    }

    private void callback(int what, String message) {
        if (adsHandler != null) {
            adsHandler.adsCallback(what, message);
        }
    }

    private static void send(Handler handler, int what, String name) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, name));
        }
    }
}
