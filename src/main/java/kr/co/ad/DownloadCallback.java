/*
 * One method is called per download: the saved file's path, or GAPPING_NO_PAK.
 */
package kr.co.ad;

import com.rentanix.adlib.AdError;

/** Told on the main thread how AdViewBase.downloadEngine ended. */
public interface DownloadCallback {
	void onDownloaded(String path);

	void onFailed(AdError error);
}
