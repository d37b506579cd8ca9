/*
 * DEFAULT maps to "BOTTOM", which AdViewBase places horizontally centered at the bottom.
 */
package kr.co.ad;

/** The styles of a virtual ad; the value is the position the ad view places it at. */
public enum VirtualAdStyle {
	DEFAULT("BOTTOM");

	private final String value;

	VirtualAdStyle(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
