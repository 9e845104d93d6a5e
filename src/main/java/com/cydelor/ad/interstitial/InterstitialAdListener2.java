/*
 * Implementers must handle load and failure; the shown, click, dismiss, impression and leave
 * events default to no-ops.
 */
package com.cydelor.ad.interstitial;

/**
 * Listener for interstitial events.
 */
public interface InterstitialAdListener2 {
    void onAdLoaded();

    void onAdFailed(String msg);

    default void onAdShown() {
    }

    default void onAdClicked() {
    }

    default void onAdDismissed() {
    }

    default void onAdImpression() {
    }

    default void onAdLeftApplication() {
    }
}
