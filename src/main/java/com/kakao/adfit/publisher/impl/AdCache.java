/*
 * Keeps one ad item and its store time in static fields, a single slot shared process-wide; cache
 * overwrites it and getCached returns it only while it is fresh.
 */
package com.kakao.adfit.publisher.impl;

public final class AdCache {
	private static final String TAG = AdCache.class.getSimpleName();
	private static AdItem cachedItem = null;
	private static long cachedTime = 0;

	protected static long getCachedTime() {
		return cachedTime;
	}

	public static AdItem getCached(int interval) {
		AdItem item = null;
		
		long currentTime = System.currentTimeMillis();
		// Age is compared in whole seconds: an item stored 59,999 ms ago with interval 60 gives
		// 59, a hit, while at 60,000 ms it misses.
		if (cachedTime != 0 && (currentTime - cachedTime)/1000 < interval) {
			AdCommon.debug(TAG, "GET CACHED DATA!!");
			item = cachedItem;
		}
		return item;
	}
	
	protected static void cache(AdItem item) {
		cachedTime = System.currentTimeMillis();
		cachedItem = item;
	}
	
	public static boolean hasCache() {
		return cachedItem != null;
	}
}
