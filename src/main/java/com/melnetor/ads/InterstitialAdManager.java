package com.melnetor.ads;

/**
 * The home screen's name for AdSlotManager.
 */
public class InterstitialAdManager extends AdSlotManager {

    public static void load(int adId, AdListener listener) {
        setListener(adId, listener);
    }

    public static void show(int adId) {
        showAd(adId);
    }

    public static void release() {
        releaseAll();
    }

    /** Failures are not passed on (see AdSlotManager), so onAdFailed is not called. */
    public interface AdListener extends AdStateListener {
        void onAdLoaded();

        void onAdFailed();

        @Override
        default void onReady() {
            onAdLoaded();
        }

        @Override
        default void onClosed() {
        }
    }
}
