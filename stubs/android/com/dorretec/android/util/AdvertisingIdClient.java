/*
 * STAND-IN for the advertising-id client, which asks the device's advertising-id service (part of
 * Google Play services) for the user's advertising id. That service does not run here; this
 * stand-in gives each install one random id, kept in its own preferences file like the service
 * keeps it per device.
 */
package com.dorretec.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {

	public static final class AdInfo {
		private final String id;

		AdInfo(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	/**
	 * Called off the main thread by GetAdvertisingIdTask, as the real lookup blocks.
	 */
	public static AdInfo getAdvertisingIdInfo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("advertising_id_service", Context.MODE_PRIVATE);
		String id = prefs.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("id", id).commit();
		}
		return new AdInfo(id);
	}
}
