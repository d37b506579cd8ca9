/*
 * Callback that GetAdvertisingIdTask runs on the main thread with the result of the advertising id
 * lookup.
 */
package com.dorretec.android.listner;

import com.dorretec.android.util.AdvertisingIdClient;

/**
 * Gets the advertising id lookup result; info is null when the lookup failed.
 */
public interface AdvertisingIdListener {
	void onReceivedAdvertisingId(AdvertisingIdClient.AdInfo info);
}
