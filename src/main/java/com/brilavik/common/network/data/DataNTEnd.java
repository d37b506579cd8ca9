package com.brilavik.common.network.data;

import java.util.ArrayList;

/**
 * Ending response: the result codes and the ending ads in server order.
 */
public class DataNTEnd {
	private String error_code;
	private String use_ssp;
	private String ad_type;
	private ArrayList<DataIEndAD> listEndAD = new ArrayList<DataIEndAD>();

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

	public ArrayList<DataIEndAD> getListEndAD() {
		return listEndAD;
	}
}
