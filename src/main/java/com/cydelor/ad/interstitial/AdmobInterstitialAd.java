/*
 * Adapts an AdMob interstitial to InterstitialAdBase. The constructor creates the SDK object and
 * binds a relay that turns its closed, failed, opened and loaded callbacks into the base
 * listener's dismissed, failed, shown and loaded calls. load sends a plain request only when both
 * the SDK object and a listener exist, and show and isReady follow the SDK's loaded flag. destroy
 * drops the SDK reference, after which every call logs and does nothing.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.cydelor.ad.util.Logger;

public class AdmobInterstitialAd extends InterstitialAdBase {
    private InterstitialAd interstitialAd;

    public AdmobInterstitialAd(Context context, String adUnitId) {
        super(context, adUnitId);
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        bindAdListener();
    }

    private void bindAdListener() {
        // The relay reads listener when each callback fires, so setListener only has to come
        // before load, which refuses to start without one.
        com.google.android.gms.ads.AdListener admobListener = new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                listener.onAdDismissed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // The SDK's numeric error code is dropped in favour of a fixed message.
                listener.onAdFailed("Interstitial Ad fail to load");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                listener.onAdShown();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                listener.onAdLoaded();
            }
        };
        interstitialAd.setAdListener(admobListener);
    }

    @Override
    public void load() {
        if (interstitialAd == null) {
            Logger.verbose("InterstitialAdsAdmob", "mInterstitialAd == null");
            return;
        }
        if (listener == null) {
            Logger.verbose("InterstitialAdsAdmob", "mAdListener == null");
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    @Override
    public boolean show() {
        boolean result = false;
        if (interstitialAd == null) {
            Logger.verbose("InterstitialAdsAdmob", "mInterstitialAd == null");
        } else if (!interstitialAd.isLoaded()) {
            Logger.verbose("InterstitialAdsAdmob", "mInterstitialAd is not ready,wait for a moment");
        } else {
            interstitialAd.show();
            // True means show was handed a loaded ad, not that it appeared; onAdShown reports
            // that.
            result = true;
        }
        return result;
    }

    @Override
    public boolean isReady() {
        boolean isReady = false;
        if (interstitialAd == null) {
            Logger.verbose("InterstitialAdsAdmob", "mInterstitialAd == null");
        } else {
            isReady = interstitialAd.isLoaded();
        }
        return isReady;
    }
}
