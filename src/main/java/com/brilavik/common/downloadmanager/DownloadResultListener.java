/*
 * Callbacks for a download: one carries the download's own result code, the other the manager's
 * decision.
 */
package com.brilavik.common.downloadmanager;

/**
 * downloadResult gets DownloadThread.RESULT codes; downloadManager gets the manager's decision:
 * 6 expired, 5 already on disk, 4 download started.
 */
public interface DownloadResultListener {
	void downloadResult(int result);

	void downloadManager(int state);
}
