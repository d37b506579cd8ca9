/*
 * Holds the status code and the fully read body of one answer from HttpClient.execute.
 */
package com.kakao.adfit.common.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The status and body of an answer.
 */
public class HttpResponse {
	private final int statusCode;
	private final byte[] content;

	HttpResponse(int statusCode, byte[] content) {
		this.statusCode = statusCode;
		this.content = content;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * @return the body, or null when the answer has none
	 */
	public InputStream getContent() {
		// An empty body is treated like no body; each call gives a fresh stream from the start of
		// the bytes.
		return (content == null || content.length == 0) ? null : new ByteArrayInputStream(content);
	}
}
