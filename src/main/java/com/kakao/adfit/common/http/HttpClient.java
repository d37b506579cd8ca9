/*
 * Builds one HTTP request and sends it with HttpURLConnection. get or post sets the method and
 * URL, and header and body add to the request. execute connects, writes any body, and reads the
 * whole answer into memory before disconnecting. A client keeps its settings between calls.
 */
package com.kakao.adfit.common.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request, built with get/post, header and body, and sent by execute().
 */
public class HttpClient {
	/**
	 * Used for both connecting and reading, so a stalled server makes execute throw an IOException
	 * after 10 s in either phase.
	 */
	private static final int TIMEOUT_MS = 10 * 1000;

	private final Context context;
	private String method;
	private String url;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private byte[] body;

	public HttpClient(Context context) {
		this.context = context;
	}

	public HttpClient get(String url) {
		this.method = "GET";
		this.url = url;
		return this;
	}

	public HttpClient post(String url) {
		this.method = "POST";
		this.url = url;
		return this;
	}

	/**
	 * A later header with the same name replaces the earlier one; insertion order is kept.
	 */
	public HttpClient header(String name, String value) {
		headers.put(name, value);
		return this;
	}

	public HttpClient body(byte[] content, String contentType) {
		this.body = content;
		// body replaces any Content-Type header set before it; a header call made after body
		// overrides it in turn.
		headers.put("Content-Type", contentType);
		return this;
	}

	/**
	 * Sends the request and reads the whole answer.
	 */
	public HttpResponse execute() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod(method);
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			for (Map.Entry<String, String> h : headers.entrySet()) {
				connection.setRequestProperty(h.getKey(), h.getValue());
			}
			if (body != null) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}

			// getResponseCode sends the request if it has not been sent yet and waits for the
			// status.
			int status = connection.getResponseCode();
			// From status 400 up, the body is read from the error stream, which may be null, so
			// such answers are still returned instead of throwing.
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			byte[] content = null;
			if (in != null) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				int n;
				// Reads at most 4096 bytes at a time until the end of the stream.
				while ((n = in.read(chunk)) > 0) {
					buffer.write(chunk, 0, n);
				}
				in.close();
				content = buffer.toByteArray();
			}
			return new HttpResponse(status, content);
		} finally {
			// disconnect runs on every path, including when writing or reading throws.
			connection.disconnect();
		}
	}
}
