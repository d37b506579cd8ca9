/*
 * Builds the device part of an ad request's query string from the build model, the OS release, the
 * active network type, the default language, the screen size in pixels and the given service id.
 * It also names JSON as the reply format.
 */
package com.dorretec.android.bean;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Device fields sent with each ad request. getDeviceParam gives them as "&k=v..." for the request
 * kind (1 banner, 2 interstitial, 3 ending, 4 video, 5 3D, 6 SSP); getResponseFormat names the
 * reply format the parsers read.
 */
public class DeviceInfoBean {

	public String getDeviceParam(Context context, String serviceID) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		StringBuilder sb = new StringBuilder();
		// Spaces are stripped from the model, e.g. a model "X 100" is sent as "X100".
		sb.append("&d_model=").append(android.os.Build.MODEL.replaceAll(" ", ""));
		sb.append("&d_os_ver=").append(android.os.Build.VERSION.RELEASE);
		sb.append("&d_network=").append(networkType(context));
		sb.append("&d_lang=").append(Locale.getDefault().getLanguage());
		sb.append("&d_screen=").append(dm.widthPixels).append("x").append(dm.heightPixels);
		sb.append("&d_service=").append(serviceID);
		return sb.toString();
	}

	public String getResponseFormat() {
		return "i_response_format=json";
	}

	private String networkType(Context context) {
		try {
			// Any failure while reading connectivity, such as a missing network-state permission,
			// reports "none", the same as having no active network.
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null) {
				return "none";
			}
			// Every network type other than Wi-Fi, Ethernet included, is sent as "mobile".
			return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
		} catch (Exception e) {
			return "none";
		}
	}
}
