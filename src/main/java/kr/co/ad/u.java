package kr.co.ad;

/** AdType under the mediation's name: the kinds its ad types load. */
public enum u {
	FLOATING,
	INTERSTITIAL_OLD
}
