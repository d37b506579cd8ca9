/*
 * Tracks device location in static fields that other classes read directly. GetDeviceLocation
 * registers one shared listener with the network and GPS providers, each fix overwrites the
 * latitude and longitude strings, and a background reverse geocode refreshes the postal code.
 * GpsTraceStop unregisters the listener, and the fields keep their last values.
 */
package com.dorretec.android.network;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.Locale;

public class TraceGPS {
	private static LocationManager mLocationManager = null;
	public static String m_strlatitude = "";
	public static String m_strlongitude = "";
	public static String mUzipcode = "";
	static Context mContext;
	static boolean mDebug =false;
	
	private static LocationListener mListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location loc) {
			
			// Both branches store the coordinates the same way, and only a GPS fix is logged in
			// debug mode; values are plain double text, e.g. 37.5 becomes "37.5".
			if(loc != null && loc.getProvider().equals(LocationManager.GPS_PROVIDER)) {
				m_strlatitude = loc.getLatitude()+"";
				m_strlongitude =loc.getLongitude()+"";
				if(mDebug) Log.i("ADSDK","get onLocationChanged() m_strlatitude : "+m_strlatitude+", m_strlongitude : "+m_strlongitude);
			} else {
				m_strlatitude = loc.getLatitude()+"";
				m_strlongitude = loc.getLongitude()+"";
			}
			
			// Each fix starts a new geocoding thread, and any exception here is ignored so
			// coordinates keep updating.
			try {
				getPostNumber(loc.getLatitude(), loc.getLongitude());
			} catch(Exception e) {
			}
		}

		@Override
		public void onProviderDisabled(String provider) {}
		@Override
		public void onProviderEnabled(String provider) {}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		
	};

	public static void GetDeviceLocation(Context cont, boolean bDebug) {
		mDebug = bDebug;
		mContext = cont;
		
		// The manager is looked up once, from the first context given; later calls only replace
		// mContext and the debug flag.
		if (mLocationManager == null) {
			mLocationManager =  (LocationManager)cont.getSystemService(Context.LOCATION_SERVICE);
		}
		
		try {
			// Updates come at most every 1000 ms and after 1 m of movement; an exception, such as
			// one for missing permission, is printed and skips any request not yet made.
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, mListener);
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, mListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void GpsTraceStop() {
		if (mLocationManager != null)
			mLocationManager.removeUpdates(mListener);
	}
	static void getPostNumber( final double latitude, final double longitude ) {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Geocoder gc = new Geocoder(mContext, Locale.getDefault());
				try {
					List<Address> listAddress = gc.getFromLocation(latitude, longitude, 1);
					// An empty result list throws here and is caught, leaving the previous postal
					// code; hyphens are removed, e.g. "123-45" becomes "12345".
					Address address = listAddress.get(0);
					if (address.getPostalCode() != null) {
						mUzipcode = address.getPostalCode().replace("-", "");
					}
				} catch (Exception e) {
					if(mDebug) Log.e("ADSDK", "get postnumber fail : "+e.toString());
				}
			}
		});

		thread.start();
	}
}
