/*
 * Checks, through the package manager, whether the app's own package holds a permission.
 */
package com.kakao.adfit.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtil {

	private PermissionUtil() {
	}

	/**
	 * Whether the app holds the permission (declared in its manifest, for install-time ones).
	 */
	public static boolean hasPermission(Context context, String permission) {
		// The check names the app's own package, so any context of the app gives the same answer.
		return context.getPackageManager().checkPermission(permission, context.getPackageName())
				== PackageManager.PERMISSION_GRANTED;
	}
}
