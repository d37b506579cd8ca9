/*
 * Callback that receives an ad's click URL, so the app can handle the click itself.
 */
package com.dorretec.android.listner;

/**
 * Gets the click URL instead of the SDK opening it, when setUseOutClickAction is on; tag is the
 * tag given there.
 */
public interface AdLinkListener {
	void onClickUrl(String tag, String url);
}
