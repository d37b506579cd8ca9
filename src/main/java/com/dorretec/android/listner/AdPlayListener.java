/*
 * Callback that hands the app the video URL found in an ad response.
 */
package com.dorretec.android.listner;

import android.view.View;

/**
 * Gets the video URL of the requested ad, or "" when there is none.
 */
public interface AdPlayListener {
	void onResponseVideoURI(View view, String url);
}
