/*
 * A process-wide reporter that logs each error as a warning, together with the extras added since
 * the last report; init and start have empty bodies.
 */
package com.kakao.adfit.common.report;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's error report. The report service is not known, so reports only go to the log,
 * with the extras added before them.
 */
public final class ErrorReporter {
	private static final String TAG = "AdFitErrorReporter";
	private static final ErrorReporter instance = new ErrorReporter();

	private final Map<String, String> extras = new HashMap<String, String>();

	private ErrorReporter() {
	}

	public static ErrorReporter getInstance() {
		return instance;
	}

	public void init(Context context, String key) {
	}

	public void start() {
	}

	public synchronized void addExtras(Map<String, String> meta) {
		extras.putAll(meta);
	}

	public synchronized void report(Throwable t) {
		Log.w(TAG, "error " + extras, t);
		// The extras belong to one report: they are cleared after logging, so each addExtras
		// applies only to the next report.
		extras.clear();
	}
}
