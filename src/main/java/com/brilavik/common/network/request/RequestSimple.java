/*
 * Hands back the decoded reply text unchanged; an empty body gives "" rather than null, so it
 * still counts as NETWORK_SUCCESS.
 */
package com.brilavik.common.network.request;

import android.content.Context;
import android.os.Message;

/**
 * A ping (impression, click, tracking): any 2xx reply is a success; the result is the reply text.
 */
public class RequestSimple extends RequestNTCommon {

	public RequestSimple(Context context, String url, Message message) {
		super(context, url, message);
	}

	@Override
	protected Object parse(String body) {
		return body;
	}
}
