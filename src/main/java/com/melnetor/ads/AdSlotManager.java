/*
 * Keeps one interstitial loader per fixed ad id in a static map. Each loader starts loading when
 * init creates it. Callers find a slot by id to attach a listener, detach it or show its ad, and
 * calls with an unknown id do nothing. A slot tells its listener onReady when an ad is loaded,
 * either from the load callback or at once in setListener if the ad is already ready. After a
 * dismissal it tells the listener onClosed and starts loading the next ad. releaseAll destroys
 * every loader and empties the map.
 */
package com.melnetor.ads;

import android.content.Context;

import com.cydelor.ad.interstitial.InterstitialAdListener2;
import com.cydelor.ad.interstitial.InterstitialAdLoader;

import java.util.HashMap;
import java.util.Map;

public class AdSlotManager {

    /**
     * Shared by all callers in the process. It is empty before init and after releaseAll, and
     * while it is empty every forwarding method does nothing.
     */
    private static Map<Integer, AdSlot> slots = new HashMap<>();

    public static void init(Context context) {
        // Each new slot starts its own load in its constructor, so ads begin loading here and not
        // at the first showAd.
        slots.put(173, new AdSlot(context, 173));
        slots.put(180, new AdSlot(context, 180));
    }

    public static void setListener(int adId, AdStateListener listener) {
        if (slots.containsKey(adId)) {
            slots.get(adId).setListener(listener);
        }
    }

    public static void clearListener(int adId) {
        if (slots.containsKey(adId)) {
            slots.get(adId).clearListener();
        }
    }

    public static void showAd(int adId) {
        if (slots.containsKey(adId)) {
            slots.get(adId).show();
        }
    }

    /**
     * Destroys every loader before dropping listeners and the map, so later calls are ignored
     * until init runs again.
     */
    public static void releaseAll() {
        for (AdSlot slot : slots.values()) {
            slot.release();
            slot.clearListener();
        }
        slots.clear();
    }

    private static class AdSlot {

        private InterstitialAdLoader adLoader;
        /**
         * Read by the loader callbacks when they fire, not when they are built, so a listener set
         * later still hears later events.
         */
        private AdStateListener listener;

        AdSlot(Context context, final int adId) {
            adLoader = new InterstitialAdLoader(context, adId);
            adLoader.setListener(new InterstitialAdListener2() {
                @Override
                public void onAdLoaded() {
                    // Covers a listener set before the load finished; one set after it is told by
                    // setListener instead.
                    if (listener != null) {
                        listener.onReady();
                    }
                }

                @Override
                public void onAdFailed(String s) {

                }

                @Override
                public void onAdShown() {

                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdDismissed() {
                    if (listener != null) {
                        listener.onClosed();
                    }
                    // A shown ad is used up: the next one loads, for a later setListener or show
                    if (adLoader != null) {
                        adLoader.load();
                    }
                }

                @Override
                public void onAdLeftApplication() {

                }
            });
            adLoader.load();
        }

        void clearListener() {
            listener = null;
        }

        void setListener(AdStateListener listener) {
            this.listener = listener;
            // Covers an ad that finished loading before the listener arrived, because onAdLoaded
            // will not fire again for that ad. After release the loader is null and no onReady
            // comes from here.
            if (adLoader != null && adLoader.isReady()) {
                listener.onReady();
            }
        }

        public void release() {
            if (adLoader != null) {
                adLoader.destroy();
                // Nulling the loader makes show, release and the reload after dismissal skip it
                // once destroyed.
                adLoader = null;
            }
        }

        void show() {
            if (adLoader != null) {
                adLoader.show();
            }
        }
    }

    public interface AdStateListener {
        /**
         * 用开发者决定在合适的时机展示插屏
         */
        void onReady();

        /**
         * 关闭后回调
         */
        void onClosed();
    }
}
