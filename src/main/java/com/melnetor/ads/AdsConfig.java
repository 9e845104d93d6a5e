package com.melnetor.ads;

/**
 * The application's name for AdTestDevices.
 */
public class AdsConfig extends AdTestDevices {

    public static void setDebug(boolean debug) {
        setDebugMode(debug);
    }
}
