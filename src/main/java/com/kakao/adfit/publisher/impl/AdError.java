package com.kakao.adfit.publisher.impl;

/**
 * Why an ad could not be shown; handed to AdView.OnAdFailedListener.
 */
public enum AdError {
	/** An exception inside the SDK. */
	AD_DOWNLOAD_ERROR_SDKEXCEPTION,
	/** The ad could not be drawn (page timeout, view too small, wrong state). */
	AD_DOWNLOAD_ERROR_FAILTODRAW,
	/** The server has no ad for the slot. */
	AD_DOWNLOAD_ERROR_NOAD,
	/** INTERNET or ACCESS_NETWORK_STATE is missing. */
	AD_DOWNLOAD_ERROR_PERMISSION_DENIED,
	/** No answer, or an answer other than HTTP 200. */
	AD_DOWNLOAD_ERROR_HTTPFAILED,
	/** The view has no client id. */
	AD_DOWNLOAD_ERROR_UNKNOWN_CLIENTID
}
