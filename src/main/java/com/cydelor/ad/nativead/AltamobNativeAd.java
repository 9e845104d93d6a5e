/*
 * Wraps a com.mobi.sdk native ad as a NativeAdBase: loadAd asks an ADNatived loader for ads and
 * keeps the first AD it returns. The ADNatived loader and that AD are shared state, and isReady,
 * registerView and getAdChoicesView need both of them set. The load, error and click callbacks
 * call the inherited listener directly, so setListener must come before loadAd. destroy frees the
 * loader and clears its field, after which the adapter reads as not ready.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.mobi.sdk.AD;
import com.mobi.sdk.ADError;
import com.mobi.sdk.ADListener;
import com.mobi.sdk.ADNatived;
import com.cydelor.ad.AdError2;
import com.cydelor.ad.AdViewUtils;
import com.cydelor.ad.util.ImageLoader;
import com.cydelor.ad.util.Logger;
import com.melnetor.util.DensityUtil;

import java.util.List;

public class AltamobNativeAd extends NativeAdBase {

    private ADNatived nativeAd;
    private AD ad;

    public AltamobNativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void loadAd() {
        Logger.verbose("NativeAdAltamob loadAd PlacementId: %s", this.placementId);

        // The loader is kept in a field because destroy, registerView and getAdChoicesView all
        // work through it, not through the AD item.
        this.nativeAd = new ADNatived(this.context, this.placementId, 1);

        this.nativeAd.loadAd(new ADListener() {
            /**true: indicate of onError has been called*/
            boolean errorReported = false;
            // The errorReported flag lets the loader see at most one failure per load; for
            // example, onError followed by an empty onLoaded gives a single onAdFailed.
            @Override
            public void onLoaded(List<AD> list, String placementId) {
                // An empty result is reported as no fill, so the loader's waterfall moves on.
                if (list == null || list.size() == 0) {
                    if (!errorReported) {
                        AltamobNativeAd.this.listener.onAdFailed(AdError2.NO_FILL);
                    }
                    errorReported = true;
                    return;
                }
                // Only the first ad in the list is kept; any others are ignored.
                AltamobNativeAd.this.ad = list.get(0);
                AltamobNativeAd.this.listener.onAdLoaded(AltamobNativeAd.this);
            }

            @Override
            public void onError(ADError error, String placementId) {
                if (!errorReported) {
                    // The SDK's own error code and message are passed through in the AdError2.
                    AltamobNativeAd.this.listener.onAdFailed(new AdError2(error.errorCode, error.getMessage()));
                }
                errorReported = true;
            }

            @Override
            public void onShowed(AD ad, String placementId) {
            }

            @Override
            public void onClick(AD ad, String placementId) {
                // Clicks go to the listener; onShowed above is empty, so impressions are not
                // reported.
                AltamobNativeAd.this.listener.onAdClicked(AltamobNativeAd.this);
            }
        });
    }

    @Override
    public void destroy() {
        if (this.nativeAd != null) {
            // After this isReady returns false, because it also needs nativeAd, even though the ad
            // field is kept.
            this.nativeAd.destroy();
            this.nativeAd = null;
        }
    }

    @Override
    public boolean isReady() {
        return (this.ad != null) && (this.nativeAd != null);
    }

    @Override
    public void registerView(final NativeViewBinder binder) {
        // Needs a loaded ad and at least one bound view; otherwise nothing is registered and no
        // click listeners are set.
        if (this.ad != null && this.nativeAd != null && binder != null && binder.views.size() != 0) {
            // Only the first view is registered with the SDK; the listener below makes every other
            // bound view forward its tap to that view through callOnClick, so a tap on any of them
            // counts as an ad click.
            this.nativeAd.registerViewForInteraction(this.ad, binder.views.get(0));
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //first view has registered for interaction
                    binder.views.get(0).callOnClick();
                }
            };
            for (int i = 1; i < binder.views.size(); ++i) {
                binder.views.get(i).setOnClickListener(listener);
            }
        }
    }

    @Override
    public String getIconUrl() {
        return this.ad == null ? null : this.ad.getIcon_url();
    }

    @Override
    public String getTitle() {
        return this.ad == null ? null : this.ad.getTitle();
    }

    @Override
    public String getActionText() {
        // The call-to-action label comes from a fixed string resource, not from the ad, so every
        // ad from this adapter shows the same text.
        return this.ad == null ? null : context.getString(ResourceIds.NamedIds.altamob_action);
    }

    @Override
    public String getDescription() {
        return this.ad == null ? null : this.ad.getDesc();
    }

    @Override
    public View getCoverView() {
        if (this.ad == null) {
            return null;
        }

        // Each call builds a new ImageView, stretched with FIT_XY, and hands the ad's cover URL to
        // ImageLoader; the caller must add it to a layout.
        ImageView v = new ImageView(this.context);
        v.setScaleType(ImageView.ScaleType.FIT_XY);
        AdViewUtils.prepareCoverView(v);
        ImageLoader.loadImage(v, this.ad.getCover_url());
        return v;
    }

    @Override
    public View getAdChoicesView() {
        // An AdChoices view is only built when getMetaNatived returns an object for this ad;
        // otherwise the caller gets null and shows none.
        if (this.nativeAd == null || this.nativeAd.getMetaNatived(this.ad) == null) {
            return null;
        }

        AdChoicesView v = this.nativeAd.getAdChoicesView(this.ad, true);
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
