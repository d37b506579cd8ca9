package com.dorretec.android.view;

import com.dorretec.android.share.ShareUtil;

class AdView$14$1$1 implements ShareUtil.AdViewCodeCompleteListener {
	final AdView$14$1 listener;
	private final String codeType;

	AdView$14$1$1(AdView$14$1 listener, String codeType) {
		this.listener = listener;
		this.codeType = codeType;
	}

	@Override
	public void AdViewCodeComplete(final boolean success)
	{
		// Stores the code-setting result in adInterval, then sends the request whether or not it
		// succeeded.
		listener.task.adView.adInterval = success ; 
		listener.task.adView.SendRequest(listener.task.adView.URL_TAG, codeType);
	}
}
