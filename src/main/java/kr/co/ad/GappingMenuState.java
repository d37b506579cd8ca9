/*
 * CLOSE_EXCEPT makes AdViewBase add a close button that stops the ad.
 */
package kr.co.ad;

/** The state of a Gapping ad's menu: closed except for its close button. */
public enum GappingMenuState {
	CLOSE_EXCEPT
}
