/*
 * Holds one parsed video ad; RequestMovie sets its fields and appends tracking events in reply
 * order, and readers walk them by index through trackingSize and getTrack.
 */
package com.brilavik.common.network.data;

import java.util.ArrayList;

/**
 * One video ad: the media file, its impression URL and its tracking events.
 */
public class DataMovieAD {
	private String mediafile_src;
	private String impression;
	/**
	 * Created empty, so an ad whose reply had no tracking array reports trackingSize 0 instead of
	 * failing.
	 */
	private ArrayList<DataTracking> tracking = new ArrayList<DataTracking>();

	public String getMediafile_src() {
		return mediafile_src;
	}

	public void setMediafile_src(String mediafile_src) {
		this.mediafile_src = mediafile_src;
	}

	public String getImpression() {
		return impression;
	}

	public void setImpression(String impression) {
		this.impression = impression;
	}

	public int trackingSize() {
		return tracking.size();
	}

	public DataTracking getTrack(int index) {
		return tracking.get(index);
	}

	public void addTrack(DataTracking track) {
		tracking.add(track);
	}
}
