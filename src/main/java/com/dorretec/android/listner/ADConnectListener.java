/*
 * Callback pair around one ad request: before sending, then with the response.
 */
package com.dorretec.android.listner;

import com.dorretec.android.network.ADResponse;

public interface ADConnectListener {
	void beforeSendingRequest();
	void afterReceivingResponse(ADResponse response);
}
