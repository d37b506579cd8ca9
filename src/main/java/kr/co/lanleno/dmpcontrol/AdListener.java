/*
 * Callbacks an ad view sends to its host: new, received, closed and failed ads, the charge state
 * and the banner status.
 */
package kr.co.lanleno.dmpcontrol;

public interface AdListener {

	public void onNewAd(AdView2 adView, boolean isAdShowing);

	public void onReceiveAd(AdView2 adView);

	public void onCloseAd(AdView2 adView);

	public void onFailedToReceiveAd(AdView2 adView);

	public void onChargeInfo(AdView2 adView, boolean isChargeOn);

	public void onAdStatus(int bannerType);
}
