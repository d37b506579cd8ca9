/*
 * A position containing "LEFT" aligns an ad to the left in AdViewBase.
 */
package kr.co.ad;

/** Where a floating ad sits. */
public enum FloatingPosition {
	LEFT
}
