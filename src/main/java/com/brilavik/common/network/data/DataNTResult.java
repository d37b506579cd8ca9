/*
 * Base for the banner, interstitial and ending replies; RequestNTCommon.codes fills all three
 * fields, each "" when the reply lacks it.
 */
package com.brilavik.common.network.data;

/**
 * The result codes every banner, interstitial and ending response carries.
 */
public class DataNTResult {
	private String error_code;
	/**
	 * Stored as raw text with no conversion, so what each value means is left to the code that
	 * reads it.
	 */
	private String use_ssp;
	private String ad_type;

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public String getUse_ssp() {
		return use_ssp;
	}

	public void setUse_ssp(String use_ssp) {
		this.use_ssp = use_ssp;
	}

	public String getAd_type() {
		return ad_type;
	}

	public void setAd_type(String ad_type) {
		this.ad_type = ad_type;
	}
}
