/*
 * Callback through which a shown interstitial passes each button press together with its operation
 * code.
 */
package com.dorretec.android.listner;

import android.view.View;

/**
 * Gets the button events of a shown interstitial (opr_type: 0 tap, 1 next, 2 prev, 3 close,
 * 5 back).
 */
public interface AdInterstitalListener {
	void onInterstitalToReceive(View view, int oprType);
}
