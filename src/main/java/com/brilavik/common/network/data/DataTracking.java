/*
 * Holds one parsed tracking event of a video ad; RequestMovie sets event and event_traking, and
 * send starts false, so every parsed event begins as not yet called.
 */
package com.brilavik.common.network.data;

/**
 * One video tracking event (start, firstQuartile, midpoint, thirdQuartile, complete, ...) and the
 * URL to call for it; send marks it as called.
 */
public class DataTracking {
	private String event;
	private String event_traking;
	private boolean send = false;

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getEvent_traking() {
		return event_traking;
	}

	public void setEvent_traking(String event_traking) {
		this.event_traking = event_traking;
	}

	public boolean isSend() {
		return send;
	}

	public void setSend(boolean send) {
		this.send = send;
	}
}
