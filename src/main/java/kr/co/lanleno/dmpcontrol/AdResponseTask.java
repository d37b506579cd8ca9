/*
 * Applies the result of one ad request on the view's handler thread. On success it wraps the
 * AdElement in a new AdLayout, styles it from the AdView2's settings, adds it centred and makes it
 * the current container. On a null response it reports the slot's stored error code and asks the
 * view to retry. In every case the finally block stamps lastLoadTime and clears the loading flag
 * set by AdLoadThread, which lets the next poll go ahead.
 */
package kr.co.lanleno.dmpcontrol;

import android.widget.RelativeLayout;

final class AdResponseTask implements Runnable {
    final AdLoadThread loader;
    private final AdElement response;

    AdResponseTask(AdLoadThread loader, AdElement response) {
        this.loader = loader;
        this.response = response;
    }

    @Override
    public final void run() {
        try {
            if (response != null) {
                try {
                    response.setReady(loader.adView.closeButtonEnabled);
                    response.setHandler(loader.adView.handler);
                    loader.adView.saveDeviceId(response.getDeviceId());
                    // hidden is true only while no container exists yet, which is the first ad in
                    // this view. Further down it decides whether a progress bar is attached or the
                    // old container is kept.
                    loader.adView.hidden = (loader.adView.adContainer == null);

                    int vis = loader.adView.getViewVisibility();

                    AdLayout newContainer = new AdLayout(response, loader.adView.getContext(), loader.adView.adCallback);

                    // largeProgress makes the ad fill its parent. Otherwise the layout's own
                    // params are kept, and wrap-content is used only when it has none, because
                    // addRule below needs non-null RelativeLayout params.
                    if(loader.adView.largeProgress) {
                        newContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
                    } else if (newContainer.getLayoutParams() == null) {
                        newContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    }

                    newContainer.setBackgroundColor(loader.adView.getBackgroundColor());
                    newContainer.setState(loader.adView.getTextColor());
                    newContainer.setVisibility(vis);
                    if (loader.adView.loadListener != null) {
                        try {
                            // Runs only when a load listener is set. An exception here is printed
                            // and does not stop the new ad from being added.
                            loader.adView.post(new ChargeInfoNotifier(this, response));
                        }
                        catch (Exception e) {
                        	e.printStackTrace();
                        }
                    }

                    newContainer.getRenderer().lateInit();
                    if(loader.adView.adContainer != null) {
                        loader.adView.clearTracker();
                        loader.adView.adContainer.bindView(loader.adView);
                    }

                    RelativeLayout.LayoutParams newParams = (RelativeLayout.LayoutParams)newContainer.getLayoutParams();
                    newParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    loader.adView.addView(newContainer, newParams);

                    if(loader.adView.hidden) {
                        loader.adView.addProgressBar(newContainer);
                    } else {
                        // Keeps the outgoing container reachable after adContainer is replaced two
                        // lines below.
                        loader.adView.previousContainer = loader.adView.adContainer;
                    }

                    loader.adView.adContainer = newContainer;
                } catch(Exception e) {
                    PhoneInfo.logDebug("LGUDMPAdView", e.toString());
                }
            } else {
                // A failure arrives one second after the request (AdLoadThread posts it delayed).
                loader.adView.notifyStatus( loader.adView.slotId, AdErrorStatus.getInstance(loader.adView.slotId).getErrorCode());
                // The status reported just before this comes from the slot's AdErrorStatus, so it
                // is whatever code was last stored for the slot, or 0 if none was.
                loader.adView.retryLoad();
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            // This sits in finally so that an exception cannot leave loading stuck at true, which
            // would make AdLoadThread skip every later non-retry request. Because lastLoadTime is
            // taken here, the poll interval counts from when the response was handled.
            loader.adView.lastLoadTime = System.currentTimeMillis();
            loader.adView.loading.set(false);
        }
    }
}
