/*
 * Application base that records the @AppSettings annotation of its runtime subclass, whose build
 * mode and market LicenseChecker reads. It also holds a process-wide status bar color resource id,
 * where -1 means none.
 */
package tordalix.app.libs;

import android.support.multidex.MultiDexApplication;

import tordalix.app.libs.settings.AppSettings;

public class HandaApplication extends MultiDexApplication {

	private static int nStatusColor = -1;

	public static int getnStatusColor() {
		return nStatusColor;
	}

	public static void setnStatusColor(int nStatusColor) {
		HandaApplication.nStatusColor = nStatusColor;
	}

	private AppSettings mSettings;

	public AppSettings getSettings() {
		return mSettings;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getClass() is the concrete subclass, so the annotation must sit on that class; otherwise
		// mSettings stays null and LicenseChecker's getSettings() calls throw.
		mSettings = getClass().getAnnotation(AppSettings.class);
	}
}
