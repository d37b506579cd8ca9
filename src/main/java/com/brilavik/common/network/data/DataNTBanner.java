/*
 * Carries a parsed banner reply; RequestBanner appends each ad to the list getListBannerAD
 * returns, which is the held field itself, so changing it changes the response.
 */
package com.brilavik.common.network.data;

import java.util.ArrayList;

/**
 * Banner response: the result codes, the rotate time in seconds and the banner ads in server
 * order.
 */
public class DataNTBanner extends DataNTResult {
	/**
	 * Kept as the text the server sent, not as a number; RequestBanner stores "" when the reply
	 * lacks it.
	 */
	private String rotatetime;
	private ArrayList<DataBannerAD> listBannerAD = new ArrayList<DataBannerAD>();

	public String getRotatetime() {
		return rotatetime;
	}

	public void setRotatetime(String rotatetime) {
		this.rotatetime = rotatetime;
	}

	public ArrayList<DataBannerAD> getListBannerAD() {
		return listBannerAD;
	}
}
