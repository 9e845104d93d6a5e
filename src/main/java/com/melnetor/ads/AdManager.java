package com.melnetor.ads;

/**
 * The screens' one name for the ad slots' listeners: native ads (NativeAdManager) and
 * interstitials (AdSlotManager).
 */
public class AdManager {

    /** onShown: a native ad was rendered; onReady: an interstitial is ready; onClosed: it was closed. */
    public abstract static class AdListener implements NativeAdManager.AdShownListener, AdSlotManager.AdStateListener {
        @Override
        public void onClosed() {
        }

        @Override
        public void onShown() {
        }

        @Override
        public void onReady() {
        }
    }
}
