/*
 * STAND-IN for the ad mediation library's AdsHandler: a callback with an AdFactory code.
 */
package com.rentanix.adlib;

public interface AdsHandler {
    void adsCallback(int what, String message);
}
