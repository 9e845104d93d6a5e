package com.melnetor.ads;

import com.cydelor.ad.nativead.NativeViewBinder;

/**
 * The screens' one name for the ad slots: native ads go to NativeAdManager, interstitials to
 * AdSlotManager.
 */
public class AdManager {

    public static void loadAd(int adId, NativeViewBinder binder, AdListener listener) {
        NativeAdManager.load(adId, binder, listener);
    }

    public static void release(int adId) {
        NativeAdManager.clearTarget(adId);
    }

    public static void setAdListener(int adId, AdListener listener) {
        AdSlotManager.setListener(adId, listener);
    }

    public static void showAd(int adId) {
        AdSlotManager.showAd(adId);
    }

    public static void destroyAd(int adId) {
        AdSlotManager.clearListener(adId);
    }

    /** onAdLoaded: a native ad was rendered; onLoaded: an interstitial is ready; onClosed: it was closed. */
    public abstract static class AdListener implements NativeAdManager.AdShownListener, AdSlotManager.AdStateListener {
        public void onAdLoaded() {
        }

        public void onLoaded() {
        }

        @Override
        public void onClosed() {
        }

        @Override
        public void onShown() {
            onAdLoaded();
        }

        @Override
        public void onReady() {
            onLoaded();
        }
    }
}
