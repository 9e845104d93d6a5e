/*
 * Wraps an Audience Network NativeAd as a NativeAdBase. loadAd creates a NativeAd, attaches a
 * listener that forwards error, load and click events to the inherited listener, and then starts
 * the request. isReady, registerView and the getters check isAdLoaded on that same object before
 * reading ad data. registerView moves the ad onto new views, and destroy unregisters and frees it,
 * after which the adapter reads as not ready.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.cydelor.ad.AdError2;
import com.cydelor.ad.AdViewUtils;
import com.cydelor.ad.util.ImageLoader;
import com.cydelor.ad.util.Logger;
import com.melnetor.util.DensityUtil;

public class FacebookNativeAd extends NativeAdBase {

    private NativeAd nativeAd;

    public FacebookNativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void loadAd() {
        Logger.verbose("NativeAdFacebook loadAd PlacementId: %s", this.placementId);
        // A new NativeAd is built on each call; its listener is set before loadAd so the load
        // result reaches this adapter.
        this.nativeAd = new NativeAd(this.context, this.placementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // The SDK's error code and message are carried through in the AdError2.
                FacebookNativeAd.this.listener.onAdFailed(new AdError2(error.getErrorCode(), error.getErrorMessage()));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                FacebookNativeAd.this.listener.onAdLoaded(FacebookNativeAd.this);
            }

            @Override
            public void onAdClicked(Ad ad) {
                FacebookNativeAd.this.listener.onAdClicked(FacebookNativeAd.this);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        nativeAd.loadAd();
    }

    @Override
    public void destroy() {
        if (this.nativeAd != null) {
            // Views are unregistered before the ad is destroyed; the field is then nulled, so
            // isReady returns false.
            this.nativeAd.unregisterView();
            this.nativeAd.destroy();
            this.nativeAd = null;
        }
    }

    @Override
    public boolean isReady() {
        // Ready only once the SDK reports the ad as loaded, not merely after loadAd was called.
        return this.nativeAd != null && this.nativeAd.isAdLoaded();
    }

    @Override
    public void registerView(final NativeViewBinder binder) {
        if (this.nativeAd == null || !this.nativeAd.isAdLoaded() || binder == null || binder.views.size() == 0) {
            return;
        }

        // Unregistering first means a second registerView call moves the ad to the new binder
        // instead of leaving it attached to old views.
        this.nativeAd.unregisterView();
        // Only the first view is registered; the listener below makes the rest forward their taps
        // to it through callOnClick.
        this.nativeAd.registerViewForInteraction(binder.views.get(0));

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binder.views.get(0).callOnClick();
            }
        };
        for (int i = 1; i < binder.views.size(); ++i) {
            binder.views.get(i).setOnClickListener(listener);
        }
    }

    @Override
    public String getIconUrl() {
        return this.nativeAd == null || !this.nativeAd.isAdLoaded() ? null : this.nativeAd.getAdIcon().getUrl();
    }

    @Override
    public String getTitle() {
        return this.nativeAd == null || !this.nativeAd.isAdLoaded() ? null : this.nativeAd.getAdTitle();
    }

    @Override
    public String getActionText() {
        return this.nativeAd == null || !this.nativeAd.isAdLoaded() ? null : this.nativeAd.getAdCallToAction();
    }

    @Override
    public String getDescription() {
        return this.nativeAd == null || !this.nativeAd.isAdLoaded() ? null : this.nativeAd.getAdBody();
    }

    @Override
    public View getCoverView() {
        if (this.nativeAd == null || !this.nativeAd.isAdLoaded()) {
            return null;
        }

        ImageView v = new ImageView(this.context);
        v.setScaleType(ImageView.ScaleType.FIT_XY);
        AdViewUtils.prepareCoverView(v);
        // When the ad has no cover image, the prepared ImageView is still returned, with nothing
        // loaded into it.
        if (this.nativeAd.getAdCoverImage() != null) {
            ImageLoader.loadImage(v, this.nativeAd.getAdCoverImage().getUrl());
        }
        return v;
    }

    @Override
    public View getAdChoicesView() {
        if (this.nativeAd == null || !this.nativeAd.isAdLoaded()) {
            return null;
        }

        AdChoicesView v = new AdChoicesView(this.context, this.nativeAd, true);
        // Sets the view to 10dp high and gives each direct TextView child a text size of 5 scaled
        // pixels.
        v.getLayoutParams().height = DensityUtil.dpToPx(context, 10);
        for (int i = 0; i < v.getChildCount(); ++i) {
            if (v.getChildAt(i) instanceof TextView) {
                ((TextView)v.getChildAt(i)).setTextSize(5);
            }
        }
        return v;
    }
}
