package com.dorrarix.android.sdk;

import java.util.HashMap;

/**
 * What the ad views of this SDK share.
 */
public class DorrarixAdView {

	/** Time (ms) of the last autoplayed video, per ad size. */
	static final HashMap<String, Long> lastAutoplayTime = new HashMap<String, Long>();
}
