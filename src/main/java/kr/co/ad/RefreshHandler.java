/*
 * Bound to the main looper, so reloadVirtualAd always runs on the main thread, whatever thread
 * sends the message; each message triggers one reload.
 */
package kr.co.ad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Reloads AdBanner's virtual ad on the main thread when its refresh timer fires. */
final class RefreshHandler extends Handler {
	private final AdBanner banner;

	RefreshHandler(AdBanner banner) {
		super(Looper.getMainLooper());
		this.banner = banner;
	}

	@Override
	public void handleMessage(Message msg) {
		banner.reloadVirtualAd();
	}
}
