/*
 * Holds the parts of one outgoing request (URL, payload, content type, user agent and method type)
 * as plain settable fields; only setUrl changes the value it is given.
 */
package com.dorretec.android.network;

import com.dorretec.android.share.AdInfoKey;
import com.brilavik.common.MzLog;

public class ADRequest {
	private String contentType;
	private String payload;		
	private AdInfoKey.Type type;
	private String url;	
	private String userAgent;

	public enum Type {
		GET, POST
	}

	public String getContentType() {
		return this.contentType;
	}

	public String getPayload() {
		return this.payload;
	}

	public AdInfoKey.Type getType() {
		return this.type;
	}

	public String getUrl() {
		return this.url;
	}

	public String getUserAgent() {
		return this.userAgent;
	}

	public void setContentType(String value) {
		this.contentType = value;
	}

	public void setPayload(String value) {
		this.payload = value;
	}

	public void setType(AdInfoKey.Type value) {
		this.type = value;
	}

	public void setUrl(String value) {
		// Every "\n" is dropped and carriage returns stay, e.g. "a\nb" becomes "ab"; a null value
		// throws NullPointerException before anything is logged.
		this.url = value.replace("\n", "");		
		MzLog.ntlog(">>full : "+this.url);
	}

	public void setUserAgent(String value) {
		this.userAgent = value;
	}
}
