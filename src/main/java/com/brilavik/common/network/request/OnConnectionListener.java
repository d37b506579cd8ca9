/*
 * Receives the outcome of one request: a parsed or empty reply through onConnection, or an offline
 * device through onInternetNotSupport.
 */
package com.brilavik.common.network.request;

import android.content.Context;
import android.os.Message;

/**
 * Result of one RequestNTCommon, called on the thread of the Handler given to Nt. msg is the
 * Message handed to the request's constructor (may be null).
 */
public interface OnConnectionListener {
	void onConnection(Context context, RequestNTCommon.CONNECTION state, RequestNTCommon net, Message msg);

	void onInternetNotSupport(Context context, RequestNTCommon net, Message msg);
}
