/*
 * Logs each child's package name, empties the ad container, drops the reference to it, and
 * destroys the current WebView. Once adContainer is null, running it again does nothing.
 */
package kr.co.lanleno.dmpcontrol;

final class ClearViewsTask implements Runnable {
	private AdView2 host;

	ClearViewsTask(AdView2 adView) {
		this.host = adView;
	}

	public final void run() {
		if (this.host.adContainer != null) {
			int childCount = this.host.adContainer.getChildCount();
			for (int i = IntConstants.CODE_ZERO; i < childCount; i++) {
				PhoneInfo.logDebug("LGUDMPAdView", i + ":" + host.adContainer.getChildAt(i).getContext().getPackageName());
			}
			this.host.adContainer.removeAllViews();
			this.host.adContainer = null;
			AdView2.destroyWebView(this.host.currentWebView);
			this.host.currentWebView = null;
		}
	}
}
