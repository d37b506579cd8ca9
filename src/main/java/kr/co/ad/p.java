package kr.co.ad;

/** AdStatus under the mediation's name. */
public enum p {
	SHOWN,
	CLOSED
}
