package com.dorrarix.android.sdk;

/**
 * Receives the events of a DorrarixFullScreenAdView. Add it with
 * DorrarixFullScreenAdView.addDorrarixAdViewListener.
 */
public interface DorrarixFullScreenAdViewListener {

	/** The requested ad has loaded and can be displayed. */
	public void onFinishLoad(DorrarixFullScreenAdView view);

	/**
	 * The ad could not be loaded: errorCode is the ad server's HTTP status (204 when it has no ad),
	 * -1 when the server could not be reached, 0 when its answer could not be used.
	 */
	public void onFailedLoad(DorrarixFullScreenAdView view, int errorCode);

	/** The ad is shown full screen. */
	public void onPresentAd(DorrarixFullScreenAdView view);

	/** The full-screen ad was closed. */
	public void onDismissAd(DorrarixFullScreenAdView view);
}
