/*
 * In AdViewBase, INTERSTITIAL_OLD fills the screen and only BANNER and FLOATING reload.
 */
package kr.co.ad;

/** The kinds of ad: a bottom banner, a floating icon, a virtual ad and an interstitial. */
public enum AdType {
	BANNER,
	FLOATING,
	VIRTUAL,
	INTERSTITIAL_OLD
}
