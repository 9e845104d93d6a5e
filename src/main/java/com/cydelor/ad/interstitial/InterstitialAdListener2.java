package com.cydelor.ad.interstitial;

/**
 * Listener for interstitial events. The ads report onAdShown and onAdDismissed; a listener may
 * take them as onAdOpened and onAdClosed instead.
 */
public interface InterstitialAdListener2 {
    void onAdLoaded();

    void onAdFailed(String msg);

    default void onAdShown() {
        onAdOpened();
    }

    default void onAdClicked() {
    }

    default void onAdDismissed() {
        onAdClosed();
    }

    default void onAdImpression() {
    }

    default void onAdOpened() {
    }

    default void onAdClosed() {
    }

    default void onAdLeftApplication() {
    }
}
