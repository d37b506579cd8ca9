/*
 * Callback for an ad view's result codes; onChargeableBannerType has an empty default, so
 * implementers only have to provide onFailedToReceive.
 */
package com.dorretec.android.listner;

import android.view.View;

/**
 * Results of an ad view: 0 shown, 3 clicked (ending), -100 offline, -200 failed, -300 no ad,
 * -400 region, -500/-600 bad or unknown codes, -700 code error, -900 display error, -1000
 * request interval not reached. A banner also tells whether its ad is chargeable.
 */
public interface AdListner {
	void onFailedToReceive(View view, int errorCode);

	default void onChargeableBannerType(View view, boolean isChargeable) {
	}
}
