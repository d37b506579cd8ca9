/*
 * Carries one parsed ad: its HTML markup plus two URL strings, filled field by field after parsing
 * and compared by markup alone.
 */
package com.kakao.adfit.publisher.impl;

public final class AdItem {
	private static final String LOG_TAG = "Ad";
	
	private String html = null;
	private String turl = null;
	private String vimpUrl = null;
	
	/**
	 * @return turl
	 */
	public final String getTurl() {
		return turl;
	}
	
	/**
	 * @param turl
	 */
	public final void setTurl(String turl) {
		this.turl = turl;
	}
	/**
	 * @return html
	 */
	public final String getHtml() {
		return html;
	}
	/**
	 * @param html
	 */
	public final void setHtml(String html) {
		this.html = html;
	}
	
	/**
	 * @return vimpUrl
	 */
	public final String getVimpUrl() {
		return vimpUrl;
	}

	/**
	 * @param vimpUrl
	 */
	public final void setVimpUrl(String vimpUrl) {
		this.vimpUrl = vimpUrl;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(Object o) {
		AdItem otherItem = null;
		boolean result = false;
		
		if (o instanceof AdItem) {
			otherItem = (AdItem)o;
		}
		
		if (otherItem != null) {
			try {
				if ((getHtml() != null && otherItem.getHtml() != null) && getHtml().equals(otherItem.getHtml())) {
					result = true;
				}					
			} catch (Exception e) {
				AdCommon.debug(LOG_TAG, e.toString());
			}
		}
		
		return result;
	}

}
