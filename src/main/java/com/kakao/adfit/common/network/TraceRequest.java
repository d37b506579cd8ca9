/*
 * Fires a tracking GET to the set URL on a new background thread and discards the answer; failures
 * go to ErrorReporter.
 */
package com.kakao.adfit.common.network;

import android.content.Context;

import com.kakao.adfit.common.http.HttpClient;
import com.kakao.adfit.common.report.ErrorReporter;

/**
 * A tracking GET sent on a thread of its own; the answer is not read.
 */
public class TraceRequest {
	private final Context context;
	private String url;

	public TraceRequest(Context context) {
		this.context = context;
	}

	public TraceRequest setUrl(String url) {
		this.url = url;
		return this;
	}

	public void send() {
		// The URL is captured before the thread starts, so a later setUrl does not change a send
		// already made.
		final String traceUrl = url;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Any failure, including a null URL, is reported instead of thrown.
					new HttpClient(context).get(traceUrl).execute();
				} catch (Exception e) {
					ErrorReporter.getInstance().report(e);
				}
			}
		}, "AdFit TraceRequest").start();
	}
}
