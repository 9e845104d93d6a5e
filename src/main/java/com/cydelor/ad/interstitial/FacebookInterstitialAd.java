/*
 * Adapts the Facebook Audience Network interstitial to InterstitialAdBase. The constructor builds
 * the SDK ad and a relay that passes display, dismiss, error, load, click and impression events to
 * the base listener. Each load clears resultNotified and starts a request, so the caller receives
 * at most one of onAdFailed or onAdLoaded per load however many the SDK sends. show and isReady
 * consult the SDK's loaded state.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.cydelor.ad.util.Logger;

public class FacebookInterstitialAd extends InterstitialAdBase {
    /**
     * Makes sure the caller gets only one load result, success or error, per load.
     */
    boolean resultNotified = false;
    InterstitialAd interstitialAd;

    public FacebookInterstitialAd(Context context, String adId) {
        super(context, adId);
        interstitialAd = new InterstitialAd(context, adId);
        bindAdListener();
    }

    private void bindAdListener() {
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Display, dismiss, click and impression are not gated by resultNotified and reach
                // the listener every time.
                listener.onAdShown();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                listener.onAdDismissed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (!resultNotified) {
                    resultNotified = true;
                    listener.onAdFailed(adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (!resultNotified) {
                    resultNotified = true;
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                listener.onAdImpression();
            }
        });
    }

    @Override
    public void load() {
        if (interstitialAd == null) {
            Logger.verbose("InterstitialAdsFaceBook", "mInterstitialAd == null");
            return;
        }
        // No request without a listener, since the relay calls it without a null check.
        if (listener == null) {
            Logger.verbose("InterstitialAdsFaceBook", "mAdListener == null");
            return;
        }
        // Cleared before loadAd so this request's result is not swallowed by the flag set during
        // the previous one.
        resultNotified = false;
        interstitialAd.loadAd();
    }

    @Override
    public void destroy() {
        if (interstitialAd == null) {
            Logger.verbose("InterstitialAdsFaceBook", "mInterstitialAd == null");
            return;
        }
        // interstitialAd is not set to null here, so later calls pass their null checks and reach
        // the destroyed SDK object.
        interstitialAd.destroy();
    }

    @Override
    public boolean show() {
        boolean result = false;
        if (interstitialAd == null) {
            Logger.verbose("InterstitialAdsFaceBook", "mInterstitialAd == null");
        } else if (!interstitialAd.isAdLoaded()) {
            Logger.verbose("InterstitialAdsFaceBook", "mInterstitialAd is not ready,wait for a moment");
        } else {
            // The SDK's own boolean is returned rather than a fixed true.
            result = interstitialAd.show();
        }
        return result;
    }

    @Override
    public boolean isReady() {
        boolean isReady = false;
        if (interstitialAd == null) {
            Logger.verbose("InterstitialAdsFaceBook", "mInterstitialAd == null");
        } else {
            isReady = interstitialAd.isAdLoaded();
        }
        return isReady;
    }
}
