/*
 * Base of every request: subclasses supply only parse, and process turns a reply stream into a
 * result and a CONNECTION state. The stream is read whole as UTF-8 and parsed, the parsed object
 * is kept for getResult, and the outcome is posted to the given Handler or, without one, to the
 * main thread. setConnectionListener has to be called before that post runs, since with no
 * listener the outcome reaches no one.
 */
package com.brilavik.common.network.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brilavik.common.MzLog;
import com.brilavik.common.network.data.DataNTResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * One request run by Nt. Nt opens getUrl() and hands the reply stream (null after a failure) to
 * process(), which parses it with the subclass and reports to the OnConnectionListener on the
 * Handler's thread: NETWORK_SUCCESS with getResult() set, or NETWORK_DATA_NULL when there was no
 * reply or it did not parse.
 */
public abstract class RequestNTCommon {

	public enum CONNECTION {
		NETWORK_SUCCESS, NETWORK_DATA_NULL
	}

	/**
	 * Both are 10 seconds; this class only exposes them through the getters and never applies them
	 * itself.
	 */
	private static final int CONNECTIONTIMEOUT = 10 * 1000;
	private static final int SOCKETTIMEOUT = 10 * 1000;

	private Context context;
	private String url;
	private Message message;
	private OnConnectionListener connectionListener;
	private Object result;
	/**
	 * Bound to the main looper at construction, so onInternetNotSupport and a process call without
	 * a Handler both report on the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public RequestNTCommon(Context context, String url, Message message) {
		this.context = context;
		this.url = url;
		this.message = message;
	}

	/**
	 * Parses the reply body into the result object; null means no data.
	 */
	protected abstract Object parse(String body) throws JSONException;

	public URL getUrl() throws MalformedURLException {
		return new URL(url);
	}

	public int getConnectionTimeOut() {
		return CONNECTIONTIMEOUT;
	}

	public int getSocketTimeOut() {
		return SOCKETTIMEOUT;
	}

	public String getBody() {
		return "";
	}

	public void process(Context context, InputStream is, Handler handler, boolean isError) {
		CONNECTION state = CONNECTION.NETWORK_DATA_NULL;
		// Cleared first so a failed or empty parse never leaves an earlier result visible through
		// getResult.
		result = null;
		if (is != null) {
			try {
				result = parse(read(is));
				if (result != null) {
					state = CONNECTION.NETWORK_SUCCESS;
				}
			} catch (Exception e) {
				// Any read or parse error, including an IOException from the stream, leaves the
				// state at NETWORK_DATA_NULL; this method never closes the stream, so closing it
				// stays with the caller.
				MzLog.e("parse fail : " + e);
			}
		}
		// isError only adds a log line; the reported state comes from the parse alone, so an error
		// reply that parses still counts as NETWORK_SUCCESS.
		if (isError && state != CONNECTION.NETWORK_SUCCESS) {
			MzLog.e("request fail : " + url);
		}
		final CONNECTION done = state;
		(handler != null ? handler : mainHandler).post(new Runnable() {
			@Override
			public void run() {
				if (connectionListener != null) {
					connectionListener.onConnection(RequestNTCommon.this.context, done, RequestNTCommon.this, message);
				}
			}
		});
	}

	/**
	 * Called by Nt on its worker thread when the device is offline; reported on the main thread.
	 */
	public void onInternetNotSupport() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (connectionListener != null) {
					connectionListener.onInternetNotSupport(context, RequestNTCommon.this, message);
				}
			}
		});
	}

	public void setConnectionListener(OnConnectionListener connectionListener) {
		this.connectionListener = connectionListener;
	}

	public Object getResult() {
		return result;
	}

	/**
	 * A missing or null field reads as "", so callers can test lengths without null checks.
	 */
	protected static String text(JSONObject object, String name) {
		return object.isNull(name) ? "" : object.optString(name, "");
	}

	/** Copies a reply's result codes (error_code, use_ssp, ad_type). */
	protected static void codes(JSONObject object, DataNTResult result) {
		result.setError_code(text(object, "error_code"));
		result.setUse_ssp(text(object, "use_ssp"));
		result.setAd_type(text(object, "ad_type"));
	}

	private static String read(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = is.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		// Bytes are collected whole before decoding, so a multi-byte UTF-8 character split across
		// two reads stays intact; an empty stream gives "".
		return out.toString("UTF-8");
	}
}
