/*
 * One callback telling a listener whether a download succeeded or failed.
 */
package com.brilavik.common.downloadmanager;

/**
 * Gets DownloadThread.DOWNLOAD codes: 0 success, 1 failure.
 */
public interface DownloadStateListener {
	void downloadState(int downloadState);
}
