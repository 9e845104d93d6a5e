/*
 * Common state and contract for interstitial adapters: the context, the network's ad key and a
 * single listener that subclasses call when relaying SDK events; setListener replaces any earlier
 * one.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.cydelor.ad.Ad2;

public abstract class InterstitialAdBase implements Ad2 {
    Context context = null;
    String adId = null;
    InterstitialAdListener2 listener = null;

    public InterstitialAdBase(Context context, String adId) {
        this.context = context;
        this.adId = adId;
    }

    public abstract void load();

    public abstract void destroy();

    public abstract boolean show();

    public abstract boolean isReady();

    public void setListener(InterstitialAdListener2 adListener) {
        listener = adListener;
    }
}
