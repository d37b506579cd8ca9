package kr.co.ad;

/** AdEvent under the mediation's name. */
public enum o {
	CLICK
}
