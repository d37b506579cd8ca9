/*
 * A Runnable that reports a parsed ad response to the ad view's listener. It sends the charge info
 * first, when the flag is 0 or more, and then the new-ad call.
 */
package kr.co.lanleno.dmpcontrol;

final class ChargeInfoNotifier implements Runnable {

	private final AdElement result;
	private AdResponseTask holder;

	ChargeInfoNotifier(AdResponseTask task, AdElement element) {
		this.holder = task;
		result = element;
	}

	public final void run() {
		int flag = result.getFlagValue();
		// A negative flag skips the charge callback, but onNewAd below still runs. A flag of 1
		// means charge on, and any other non-negative value means off.
		if (flag >= IntConstants.CODE_ZERO && holder.loader.adView.loadListener != null) {
			holder.loader.adView.loadListener.onChargeInfo(holder.loader.adView, flag == IntConstants.CODE_ONE);
		}
		if (holder.loader.adView.loadListener != null)
			holder.loader.adView.loadListener.onNewAd(holder.loader.adView, holder.loader.adView.hidden);
	}
}
