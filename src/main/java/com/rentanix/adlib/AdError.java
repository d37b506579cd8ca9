/*
 * AdViewBase reports NETWORK_ERROR for unreadable answers and NO_AD for refusals; engine downloads
 * report GAPPING_NO_PAK.
 */
package com.rentanix.adlib;

/**
 * Why an ad view got no ad: the engine is not ready to show one, its engine package (pak) is
 * missing, the server had no ad, or the server could not be reached.
 */
public enum AdError {
    GAPPING_NOT_READY_FOR_PLAY,
    GAPPING_NO_PAK,
    NO_AD,
    NETWORK_ERROR
}
