/*
 * Checked exception that carries an AdError. The one-argument constructor uses the enum constant's
 * name as the message, for example "AD_DOWNLOAD_ERROR_NOAD".
 */
package com.kakao.adfit.publisher.impl;

/**
 * An ad request that failed, with its {@link AdError}.
 */
public class AdException extends Exception {
	private static final long serialVersionUID = 1L;

	private final AdError sdkError;

	public AdException(AdError error) {
		this(error, error.toString());
	}

	public AdException(AdError error, String message) {
		super(message);
		this.sdkError = error;
	}

	public AdError getSdkError() {
		return sdkError;
	}
}
