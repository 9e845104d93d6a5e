/*
 * Adapts a MoPub interstitial, which must be built from an Activity, to InterstitialAdBase. The
 * constructor creates the SDK object and binds a relay for load, failure, shown, click and
 * dismissal; a shown event is reported as both onAdShown and onAdImpression. load reinstalls the
 * relay if the SDK object has none, then requests only when a listener is set, and show and
 * isReady follow the SDK's readiness.
 */
package com.cydelor.ad.interstitial;

import android.app.Activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.cydelor.ad.util.Logger;

public class MopubInterstitialAd extends InterstitialAdBase {
    MoPubInterstitial interstitial;

    public MopubInterstitialAd(Activity activity, String adId) {
        super(activity, adId);

        interstitial = new MoPubInterstitial(activity, adId);
        bindAdListener();
    }

    private void bindAdListener() {
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial mMoPubInterstitial) {
                // These relay calls assume a listener was set before load.
                listener.onAdLoaded();
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial mMoPubInterstitial, MoPubErrorCode errorCode) {
                // The error code's string form becomes the failure message.
                listener.onAdFailed(errorCode.toString());
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial mMoPubInterstitial) {
                listener.onAdShown();
                listener.onAdImpression();
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial mMoPubInterstitial) {
                listener.onAdClicked();
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial mMoPubInterstitial) {
                listener.onAdDismissed();
            }
        });
    }

    @Override
    public void load() {
        if (interstitial == null) {
            Logger.verbose("InterstitialAdsMopub", "mInterstitialAd == null");
            return;
        } else {
            // Reinstalls the same relay when the SDK object reports no listener, before the
            // listener check below.
            if (interstitial.getInterstitialAdListener() == null) {
                bindAdListener();
            }
        }

        if (listener == null) {
            Logger.verbose("InterstitialAdsMopub", "mAdListener == null");
            return;
        }
        interstitial.load();
    }

    @Override
    public void destroy() {
        if (interstitial == null) {
            Logger.verbose("InterstitialAdsMopub", "mInterstitialAd == null");
            return;
        } else {
            // The field stays set after destroy, so later calls skip the null branch and reach the
            // destroyed SDK object.
            interstitial.destroy();
        }
    }

    @Override
    public boolean show() {
        boolean result = false;

        if (interstitial == null) {
            Logger.verbose("InterstitialAdsMopub", "mInterstitialAd == null");
        } else if (!interstitial.isReady()) {
            Logger.verbose("InterstitialAdsMopub", "mInterstitialAd is not ready,wait for a moment");
        } else {
            // The SDK's own boolean is returned, not a fixed true.
            result = interstitial.show();
        }
        return result;
    }

    @Override
    public boolean isReady() {
        boolean isReady = false;
        if (interstitial == null) {
            Logger.verbose("InterstitialAdsMopub", "mInterstitialAd == null");
        } else {
            isReady = interstitial.isReady();
        }
        return isReady;
    }
}
