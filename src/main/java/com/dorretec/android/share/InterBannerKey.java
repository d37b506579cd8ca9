package com.dorretec.android.share;

/**
 * Marks the views and helpers of the banner, interstitial, ending and video ads.
 */
public interface InterBannerKey {
}
