package com.melnetor.ads;

/**
 * The save dialogs' name for NativeAdManager.
 */
public class AdLoader extends NativeAdManager {

    public interface Callback extends AdShownListener {
    }
}
