package kr.co.ad;

/** FloatingPosition under the mediation's name. */
public enum t {
	LEFT
}
