/*
 * Converts density-independent pixels to physical pixels.
 */
package com.dorretec.android.util;

import android.content.Context;

/**
 * Display unit conversion.
 */
public class DisplayUtil {

	/**
	 * dp to pixels at the screen's density, e.g. 35 dp at 480 dpi gives 105 px.
	 */
	public static int pixelFromDP(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 35 dp at density 1.5
		// gives 52.5 + 0.5 = 53.
		return (int) (dp * density + 0.5f);
	}
}
