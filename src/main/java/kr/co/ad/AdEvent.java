/*
 * AdViewBase sends CLICK just before the clicked link's URL, for every link.
 */
package kr.co.ad;

/** Events of an ad: a click in the ad's page. */
public enum AdEvent {
	CLICK
}
