/*
 * SHOWN when a received ad is on screen; CLOSED after its close button.
 */
package kr.co.ad;

/** The shown state of an ad view. */
public enum AdStatus {
	SHOWN,
	CLOSED
}
