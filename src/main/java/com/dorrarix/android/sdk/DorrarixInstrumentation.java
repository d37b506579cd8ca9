/*
 * Records wall-clock timings for nested, slash-separated paths in one process-wide instance.
 * startGroup opens a group once, benchmarkStart adds a timed step below a path, and
 * benchmarkFinishPath or finishGroup move a start time into durations. Info values are stored as
 * strings under group plus name. Every method synchronizes on the instance, so steps may start and
 * finish on different threads.
 */
package com.dorrarix.android.sdk;

import android.util.Log;

import java.util.LinkedHashMap;

/**
 * Times the steps of the SDK and keeps what they decoded, for debugging. A path names a step
 * inside its group, e.g. "adview_fullscreen_1/handle_response/a_decode_json".
 */
public class DorrarixInstrumentation {

	static final String ADVIEW = "adview";
	private static final String TAG = "DorrarixInstrumentation";

	private static DorrarixInstrumentation instance = null;

	/** start times (ms) of the open groups and paths */
	private final LinkedHashMap<String, Long> starts = new LinkedHashMap<String, Long>();
	/** durations (ms) of the finished groups and paths */
	final LinkedHashMap<String, Long> durations = new LinkedHashMap<String, Long>();
	/** information added to a group, by group + "/" + name */
	final LinkedHashMap<String, String> infos = new LinkedHashMap<String, String>();

	static synchronized DorrarixInstrumentation getInstance() {
		if (instance == null) {
			instance = new DorrarixInstrumentation();
		}
		return instance;
	}

	/** Opens a group of the given category; returns its path. */
	synchronized String startGroup(String group, String category) {
		// Reopening a group that is already open keeps its first start time and logs nothing.
		if (!starts.containsKey(group)) {
			starts.put(group, System.currentTimeMillis());
			Log.v(TAG, category + ": " + group);
		}
		return group;
	}

	/** Starts timing the step name under path; returns the step's path. */
	synchronized String benchmarkStart(String path, String name) {
		String stepPath = path + "/" + name;
		// Unlike startGroup, restarting a step that is still open overwrites its start time.
		starts.put(stepPath, System.currentTimeMillis());
		return stepPath;
	}

	/** Stops timing the step at path; returns the path it sits under (null above a group). */
	synchronized String benchmarkFinishPath(String path) {
		if (path == null) {
			return null;
		}
		// A path that was never started, or is already finished, is not timed, but its parent is
		// still returned.
		Long start = starts.remove(path);
		if (start != null) {
			durations.put(path, System.currentTimeMillis() - start);
		}
		// Example: "g/handle_response/a_decode_json" records that step and returns
		// "g/handle_response", so callers can finish steps level by level.
		int i = path.lastIndexOf('/');
		return i < 0 ? null : path.substring(0, i);
	}

	synchronized void finishGroup(String group) {
		Long start = starts.remove(group);
		if (start != null) {
			durations.put(group, System.currentTimeMillis() - start);
		}
	}

	synchronized void addInfo(Object info, String name, String group) {
		// String.valueOf turns a null info into the text "null"; a second entry with the same
		// group and name replaces the first.
		infos.put(group + "/" + name, String.valueOf(info));
	}
}
