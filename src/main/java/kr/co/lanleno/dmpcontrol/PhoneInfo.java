/*
 * Collects device and network details through static methods. Most details are cached in static
 * fields after the first read, so later calls skip the system services and keep the first value
 * while the process runs. Only debug logging can be switched off. For location, fetchLocation
 * picks a provider, takes lastLocation from that provider's last known fix and registers
 * LocationUpdateListener, which then replaces lastLocation on each update.
 */
package kr.co.lanleno.dmpcontrol;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class PhoneInfo {
	private static final String TAG = "LGUDMPAdPhoneManager";

	private static int codeOne = IntConstants.CODE_ONE;
	private static int codeTwo = IntConstants.CODE_TWO;

	/**
	 * Controls only logDebug; logError and logException always write.
	 */
	private static boolean debugEnabled = true;

	private static int cachedValue;
	private static String carrier;
	private static String phoneNumber;
	private static int screenWidth;
	private static float screenDensity;

	/**
	 * LocationUpdateListener replaces this on each update, which is why it is package-private. Any
	 * non-null value stops fetchLocation from setting up again.
	 */
	static Location lastLocation;

	public final static String getModel() {
		return Build.MODEL;
	}

	// SK S, KT K, U+ L
	public static String getCarrier(Context context) {
		carrier = "L";
		if (carrier == null) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				String networkOperator = telephonyManager.getNetworkOperator();

				if (TextUtils.equals("45006", networkOperator)) {
					carrier = "L";
				}
				if (TextUtils.equals("45003", networkOperator)) {
					carrier = "S";
				}
				if (TextUtils.equals("45005", networkOperator)) {
					carrier = "S";
				}
				if (TextUtils.equals("45002", networkOperator)) {
					carrier = "K";
				}
				if (TextUtils.equals("45004", networkOperator)) {
					carrier = "K";
				}
				if (TextUtils.equals("45008", networkOperator)) {
					carrier = "K";
				}
				if (TextUtils.isEmpty(carrier)) {
					carrier = "L";
				}
			}
		}
		return carrier;
	}

	public static void logDebug(String tag, String message) {
		if (debugEnabled) {
			Log.d(tag, message);
		}
	}

	public static void logException(String tag, String message, Exception exception) {
		Log.e(tag, message, exception);
	}

	public static void setDebugEnabled(boolean flag) {
		debugEnabled = flag;
	}

	/**
	 * Returns 0 for Wi-Fi and 1 for any other connection type. It also returns 1 when there is no
	 * connectivity service or no active network, so being offline looks the same as mobile.
	 */
	public static int getNetworkType(Context context) {
		int type = IntConstants.CODE_ONE;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connMgr != null && connMgr.getActiveNetworkInfo() != null) {
			switch (connMgr.getActiveNetworkInfo().getType()) {
			case ConnectivityManager.TYPE_WIFI:
				type = IntConstants.CODE_ZERO;
				break;

			case ConnectivityManager.TYPE_MOBILE:
			default:
				if (ConnectivityManager.TYPE_MOBILE == connMgr.getActiveNetworkInfo().getType()) {
					type = IntConstants.CODE_ONE;
				}
				break;
			}
		}

		return type;
	}

	/**
	 * Returns the host address of the first non-loopback address, in interface enumeration order,
	 * so the result may be IPv4 or IPv6. It returns null when there is no such address or the
	 * interfaces can't be listed.
	 */
	private static String getLocalIpAddress() {
		try {
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = (NetworkInterface) en.nextElement();
				for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public static void logError(String tag, String message) {
		Log.e(tag, message);
	}

	private static Location getLastLocation() {
		return lastLocation;
	}

	/**
	 * The result is cached after the first call, even when empty. A null line number becomes "",
	 * which is not null, so the telephony lookup never runs again. Every + is removed, so "+8210"
	 * becomes "8210".
	 */
	private static String getPhoneNumber(Context context) {
		if (phoneNumber == null) {
			String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			if (number == null) {
				number = "";
			}
			phoneNumber = number.replace("+", "");
		}

		return phoneNumber;
	}

	private static int getScreenWidth(Context context) {
		// 0 means not read yet. The pixel width from the first call is kept for good, so later
		// orientation changes don't show here.
		if (screenWidth == 0) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			screenWidth = displayMetrics.widthPixels;
		}

		return screenWidth;
	}

	private static float getScreenDensity(Context context) {
		if (screenDensity == 0) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			screenDensity = displayMetrics.density;
		}

		return screenDensity;
	}

	/**
	 * Sets up location only while lastLocation is null; once a fix exists, it just returns that
	 * fix. Coarse permission is tried first, and fine permission only if the coarse search found
	 * no provider. Both searches leave out providers that cost money and accept only enabled ones.
	 */
	private static Location fetchLocation(Context context) {
		String provider = null;
		boolean hasPermission = false;
		if (lastLocation == null && context != null) {
			final Context finalContext = context;
			// Only callers that pass the same Context object wait on each other here.
			synchronized (finalContext) {
				// Try to get the user's location from the network.
				LocationManager lm = null;
				if (finalContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					hasPermission = true;
					Log.d(TAG, "Trying to get locations from the network.");
					lm = (LocationManager) finalContext.getSystemService(Context.LOCATION_SERVICE);
					if (lm != null) {
						Criteria criteria = new Criteria();
						criteria.setAccuracy(Criteria.ACCURACY_COARSE);
						criteria.setCostAllowed(false);
						provider = lm.getBestProvider(criteria, true);
					}
				}

				if (provider == null && finalContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					hasPermission = true;
					Log.d(TAG, "Trying to get locations from GPS.");
					lm = (LocationManager) finalContext.getSystemService(Context.LOCATION_SERVICE);
					if (lm != null) {
						Criteria criteria = new Criteria();
						criteria.setAccuracy(Criteria.ACCURACY_FINE);
						criteria.setCostAllowed(false);
						provider = lm.getBestProvider(criteria, true);
					}
				}

				// hasPermission tells apart a missing permission from a granted permission with no
				// enabled provider.
				if (!hasPermission) {
					Log.w(TAG, "Cannot access user's location.  To improve your revenue open manifest.xml and just before the final </manifest> tag add:  <uses-permission android:name=\"android.permission.ACCESS_COURSE_LOCATION\" />");
				} else if (provider == null) {
					Log.d(TAG, "No location providers are available.  Ads will not be geotargeted.");
				} else {
					Log.i(TAG, "Location provider setup successfully.");
					// This can still be null when the provider has no last known fix; the
					// registered listener sets it on its first update.
					lastLocation = lm.getLastKnownLocation(provider);
					// Updates come at most once every 15 minutes and only after 200 meters of
					// movement. They are delivered on the main looper, so the listener runs on the
					// UI thread.
					lm.requestLocationUpdates(provider, 15 * 60 * 1000 /* 15mins */, 200 /* 200meters */, new LocationUpdateListener(), context.getMainLooper());
				}

			} // synchronized
		}

		return lastLocation;
	}

	/**
	 * Builds "latitude,longitude" from the fix, so 37.5 and 127.0 give "37.5,127.0"; with no fix
	 * it returns null. The debug line prints only when the tag is loggable at DEBUG.
	 */
	private static String getLocationString(Context context) {
		String location = null;

		Location loc = fetchLocation(context);
		if (loc != null) {
			location = "" + loc.getLatitude() + "," + loc.getLongitude();
		}

		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, "User coordinates are " + location);
		}

		return location;
	}

}
