/*
 * Converts a length in pixels to density-independent pixels, using the display density from the
 * given context's resources.
 */
package com.kakao.adfit.common.util;

import android.content.Context;

public final class UnitConverter {

	private UnitConverter() {
	}

	/**
	 * Pixels to dp, truncated: 75 px at density 1.5 gives 50.
	 */
	public static int pxToDp(float px, Context context) {
		return (int) (px / context.getResources().getDisplayMetrics().density);
	}
}
