package com.melnetor.ads;

/**
 * The application's name for AdTestDevices.
 */
public class AdsConfig extends AdTestDevices {
}
