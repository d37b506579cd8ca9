package kr.co.lanleno.dmpcontrol;

final class AdLoadThread extends Thread {
    AdView2 adView;

    AdLoadThread(AdView2 adView) {
        this.adView = adView;
    }

    @Override
    public final void run() {
        PhoneInfo.logDebug("LGUDMPAdView",  "isProcessing check : " + adView.loading.get() + " , " + adView.retryCount + " , " + (System.currentTimeMillis() - adView.lastLoadTime));
        // The request is skipped when the last one ended within pollInterval ms, or when a load
        // is already running and this is not a retry. getAndSet marks a load as running only once
        // the time test has passed. With pollInterval 30000 and the last load 10 s ago, it skips.
        if((System.currentTimeMillis() - adView.lastLoadTime) <= adView.pollInterval || (adView.loading.getAndSet(true) && adView.retryCount == 0)) {
            PhoneInfo.logDebug("LGUDMPAdView", "isProcessing passed");
        } else {
            if(!adView.handleEmptySlot()) {
                adView.notifyStatus(adView.slotId, 6);
                AdElement ad = AdRequester.requestAd(adView.getContext(), adView.deliveryUrl, adView.slotId, adView.houseAd, adView.deviceId);
                // The request runs on this thread, and the result goes to the view's handler,
                // which changes the views. A failure is handed on one second later, without
                // blocking the handler's thread.
                adView.handler.postDelayed(new AdResponseTask(this, ad), ad == null ? 1000 : 0);
            } else {
                // No request is made, so no AdResponseTask clears the flag.
                adView.loading.set(false);
            }
        }
    }
}
