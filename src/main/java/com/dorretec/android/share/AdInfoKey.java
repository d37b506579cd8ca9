/*
 * Shared key types; Type selects whether an ADRequest is sent with GET or POST.
 */
package com.dorretec.android.share;

/**
 * Keys shared by the ad views and requests.
 */
public interface AdInfoKey {

	/**
	 * HTTP method of an ADRequest.
	 */
	enum Type {
		GET, POST
	}
}
