/*
 * Keeps one native ad loader per fixed id in a static map, and each loader starts loading at init.
 * load hands a slot a view binder and a listener. The ad is rendered into the binder once both the
 * loaded ad and a binder are present, whichever arrives second, and the listener is told after
 * rendering. clearTarget drops the binder and listener. releaseAll destroys every loader and
 * empties the map, so later calls are ignored until init runs again.
 */
package com.melnetor.ads;

import android.content.Context;

import com.cydelor.ad.Ad2;
import com.cydelor.ad.AdError2;
import com.cydelor.ad.AdListener2;
import com.cydelor.ad.nativead.NativeAdLoader;
import com.cydelor.ad.nativead.NativeViewBinder;

import java.util.HashMap;
import java.util.Map;

public class NativeAdManager {

    private static Map<Integer, NativeAdSlot> slots = new HashMap<>();

    public static void init(Context context) {
        slots.put(174, new NativeAdSlot(context, 174));
        slots.put(178, new NativeAdSlot(context, 178));
        slots.put(176, new NativeAdSlot(context, 176));
        slots.put(177, new NativeAdSlot(context, 177));
        slots.put(179, new NativeAdSlot(context, 179));
    }

    public static void load(int adId, NativeViewBinder binder, AdShownListener listener) {
        if (slots.containsKey(adId)) {
            slots.get(adId).setTarget(binder, listener);
        }
    }

    public static void clearTarget(int adId) {
        if (slots.containsKey(adId)) {
            slots.get(adId).clear();
        }
    }

    public static void releaseAll() {
        for (NativeAdSlot slot : slots.values()) {
            slot.release();
            slot.clear();
        }
        slots.clear();
    }

    private static class NativeAdSlot {

        private NativeAdLoader ad;

        private NativeViewBinder binder;

        private AdShownListener callback;

        /**
         * Set by the first successful load and never reset, so a binder given later renders the
         * loaded ad at once.
         */
        private boolean loaded = false;

        NativeAdSlot(Context context, int adId) {
            ad = new NativeAdLoader(context, adId);
            ad.setListener(new AdListener2() {
                @Override
                public void onAdLoaded(Ad2 ad2) {
                    loaded = true;
                    // With no binder set yet, tryShow does nothing and the ad waits for setTarget.
                    tryShow();
                }

                @Override
                public void onAdClicked(Ad2 ad2) {

                }

                @Override
                public void onAdFailed(AdError2 adError2) {

                }
            });
            ad.loadAd();
        }

        public void release() {
            if (ad != null) {
                ad.destroy();
                ad = null;
            }
        }

        void setTarget(NativeViewBinder binder, AdShownListener shownListener) {
            this.binder = binder;
            this.callback = shownListener;
            // Each setTarget after a load renders the same ad again, into whichever binder is
            // passed.
            if (loaded) {
                tryShow();
            }
        }

        void clear() {
            binder = null;
            callback = null;
        }

        private void tryShow() {
            // After release the loader is null and nothing renders, even though loaded stays true.
            if (ad != null && binder != null) {
                ad.renderAd(binder);
                if (callback != null) {
                    callback.onShown();
                }
            }
        }
    }

    public interface AdShownListener {
        void onShown();
    }
}
