/*
 * Carries the result of one ad request: an error flag, a status code and a body; the body starts
 * as an empty string rather than null, the code as 0 and the error flag as false.
 */
package com.dorretec.android.network;

public class ADResponse {
	private boolean error;
	private String responseBody="";
	private int responseCode;
	
	public String getResponseBody() {
		return this.responseBody;
	}
	
	public int getResponseCode() {
		return this.responseCode;
	}
	
	public boolean isError() {
		return this.error;
	}
	
	public void setError(boolean value) {
		this.error = value;
	}
	
	public void setResponseBody(String value) {
		this.responseBody = value;
	}
	
	public void setResponseCode(int value) {
		this.responseCode = value;
	}
}
