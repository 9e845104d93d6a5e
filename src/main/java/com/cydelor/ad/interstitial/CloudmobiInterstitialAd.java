/*
 * Adapts a Cloudmobi interstitial to InterstitialAdBase, acting itself as the SDK's event
 * listener. The request is made in show, which preloads with this object as listener; when the SDK
 * reports an ad, onAdviewGotAdSucceed displays it at once and then reports it loaded. load only
 * checks that a listener is set and requests nothing, and isReady always answers true, so a caller
 * waiting for onAdLoaded after load gets no callback from it. Each SDK callback forwards to the
 * matching listener method, logging and skipping when no listener is set.
 */
package com.cydelor.ad.interstitial;

import android.content.Context;

import com.cloudtech.ads.core.CTAdEventListener;
import com.cloudtech.ads.core.CTNative;
import com.cloudtech.ads.core.CTService;
import com.cydelor.ad.util.Logger;

public class CloudmobiInterstitialAd extends InterstitialAdBase implements CTAdEventListener {
    CTNative cloudNative;

    public CloudmobiInterstitialAd(Context context, String adId) {
        super(context, adId);
    }

    @Override
    public void load() {
        if (listener == null) {
            Logger.verbose("InterstitialAdsCloudmobi", "mAdListener == null");
            return;
        }
    }

    @Override
    public void destroy() {
        cloudNative = null;

    }

    @Override
    public boolean show() {
        // Requests the ad and, through onAdviewGotAdSucceed, displays it; true only means the
        // request was started.
        cloudNative = CTService.preloadInterstitial(adId, true, false, context, this);
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void onInterstitialLoadSucceed(CTNative ctn) {
        if (listener == null) {
            Logger.verbose("InterstitialAdsCloudmobi", "mAdListener == null");
            return;
        }
        listener.onAdLoaded();
    }

    @Override
    public void onAdviewGotAdFail(CTNative ctn) {
        if (listener == null) {
            Logger.verbose("InterstitialAdsCloudmobi", "mAdListener == null");
            return;
        }
        listener.onAdFailed(ctn.getErrorsMsg());
    }

    /**
     * Entering the landing page is reported as the ad being shown.
     */
    @Override
    public void onAdviewIntoLandpage(CTNative ctn) {
        if (listener == null) {
            Logger.verbose("InterstitialAdsCloudmobi", "mAdListener == null");
            return;
        }
        listener.onAdShown();
    }

    @Override
    public void onStartLandingPageFail(CTNative ctn) {
        if (listener == null) {
            Logger.verbose("InterstitialAdsCloudmobi", "mAdListener == null");
            return;
        }
        listener.onAdFailed(ctn.getErrorsMsg());
    }

    @Override
    public void onAdviewDismissedLandpage(CTNative ctn) {
        if (listener == null) {
            Logger.verbose("InterstitialAdsCloudmobi", "mAdListener == null");
            return;
        }
        listener.onAdDismissed();
    }

    @Override
    public void onAdviewClicked(CTNative ctn) {
        if (listener == null) {
            Logger.verbose("InterstitialAdsCloudmobi", "mAdListener == null");
            return;
        }
        listener.onAdClicked();
    }

    @Override
    public void onAdviewGotAdSucceed(CTNative ctn) {
        // The loaded ad is displayed before the listener hears onAdLoaded, and loaded is reported
        // even when no ad was displayed.
        if (ctn != null && ctn.isLoaded()) {
            CTService.showInterstitial(ctn);
        }
        if (listener == null) {
            Logger.verbose("InterstitialAdsCloudmobi", "mAdListener == null");
            return;
        }
        listener.onAdLoaded();
    }

    @Override
    public void onAdviewClosed(CTNative ctn) {
        if (listener == null) {
            Logger.verbose("InterstitialAdsCloudmobi", "mAdListener == null");
            return;
        }
        listener.onAdDismissed();
    }

    @Override
    public void onAdviewDestroyed(CTNative ctn) {

    }
}
