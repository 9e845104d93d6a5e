package com.melnetor.ads;

/**
 * The home screen's name for AdSlotManager.
 */
public class InterstitialAdManager extends AdSlotManager {

    /** Failures are not passed on (see AdSlotManager), so onAdFailed is not called. */
    public interface AdListener extends AdStateListener {
        void onAdFailed();

        /**
         * Empty by default, so listeners need not override it.
         */
        @Override
        default void onClosed() {
        }
    }
}
