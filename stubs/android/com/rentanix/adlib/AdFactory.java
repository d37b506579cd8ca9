/*
 * STAND-IN for the ad mediation library's AdFactory: the AdsHandler codes.
 */
package com.rentanix.adlib;

public class AdFactory {
    public static final int AD_RENDERING_SUCCESS = 1;
    public static final int AD_RENDERING_FAILED = 2;
    public static final int AD_CLICKED = 3;
    public static final int AD_RECEIVED_SERVER_CALLBACK = 4;
    public static final int AD_EMPTY = 5;
}
