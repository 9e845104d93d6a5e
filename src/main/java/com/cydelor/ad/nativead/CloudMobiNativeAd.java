/*
 * Wraps a CloudTech CTAdvanceNative ad as a NativeAdBase: loadAd asks CTService for one advanced
 * native ad with a 19:10 image ratio and stores it in cloudAd. isReady, registerView, the getters
 * and getAdChoicesView all read that field. Success, failure and click events go to the inherited
 * listener, so setListener must be called before loadAd. destroy does nothing, so once an ad has
 * loaded the adapter stays ready for as long as the object lives.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cloudtech.ads.core.CTAdEventListener;
import com.cloudtech.ads.core.CTAdvanceNative;
import com.cloudtech.ads.core.CTImageRatioType;
import com.cloudtech.ads.core.CTNative;
import com.cloudtech.ads.core.CTService;
import com.cydelor.ad.AdError2;
import com.cydelor.ad.AdViewUtils;
import com.cydelor.ad.util.ImageLoader;
import com.cydelor.ad.util.Logger;
import com.melnetor.util.DensityUtil;

public class CloudMobiNativeAd extends NativeAdBase {

    private CTAdvanceNative cloudAd = null;

    public CloudMobiNativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void loadAd() {
        Logger.verbose("NativeAdCloudMobi loadAd PlacementId: %s", this.placementId);
        // The callback object receives every SDK event, but only success, failure and click are
        // acted on.
        CTService.getAdvanceNative(this.placementId, this.context, CTImageRatioType.RATIO_19_TO_10, new CTAdEventListener() {
            @Override
            public void onAdviewGotAdSucceed(final CTNative ctNative) {
                // A null success result returns before the listener is called, so the loader gets
                // neither a load nor a failure from this attempt.
                if (ctNative == null) return;
                // The cast relies on getAdvanceNative delivering a CTAdvanceNative through this
                // callback.
                CloudMobiNativeAd.this.cloudAd = (CTAdvanceNative) ctNative;

                CloudMobiNativeAd.this.listener.onAdLoaded(CloudMobiNativeAd.this);
            }

            @Override
            public void onAdviewGotAdFail(CTNative ctNative) {
                // No numeric code is read from the SDK here, so -1 is used and only the failed
                // ad's error message is carried.
                CloudMobiNativeAd.this.listener.onAdFailed(new AdError2(-1, ctNative.getErrorsMsg()));
            }

            @Override
            public void onAdviewIntoLandpage(CTNative ctNative) {
            }

            @Override
            public void onInterstitialLoadSucceed(CTNative ctNative) {
            }

            @Override
            public void onStartLandingPageFail(CTNative ctNative) {
            }

            @Override
            public void onAdviewDismissedLandpage(CTNative ctNative) {
            }

            @Override
            public void onAdviewClicked(CTNative ctNative) {
                CloudMobiNativeAd.this.listener.onAdClicked(CloudMobiNativeAd.this);
            }

            @Override
            public void onAdviewClosed(CTNative ctNative) {
            }

            @Override
            public void onAdviewDestroyed(CTNative ctNative) {
            }
        });
    }

    /**
     * Nothing is released and cloudAd is kept, so isReady stays true after destroy.
     */
    @Override
    public void destroy() {
    }

    @Override
    public boolean isReady() {
        return this.cloudAd != null;
    }

    @Override
    public void registerView(final NativeViewBinder binder) {
        // Returns without wiring anything unless an ad is loaded and at least one view is bound.
        if (this.cloudAd == null || binder == null || binder.views.size() == 0) {
            return;
        }
        // The first view becomes the SDK click area; the listener below makes each remaining view
        // forward its tap to that view through callOnClick.
        this.cloudAd.registeADClickArea(binder.views.get(0));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //first view has register for interaction
                binder.views.get(0).callOnClick();
            }
        };
        for (int i = 1; i < binder.views.size(); ++i) {
            binder.views.get(i).setOnClickListener(listener);
        }
    }

    @Override
    public String getIconUrl() {
        return this.cloudAd == null ? null : this.cloudAd.getIconUrl();
    }

    @Override
    public String getTitle() {
        return this.cloudAd == null ? null : this.cloudAd.getTitle();
    }

    @Override
    public String getActionText() {
        return this.cloudAd == null ? null : this.cloudAd.getButtonStr();
    }

    @Override
    public String getDescription() {
        return this.cloudAd == null ? null : this.cloudAd.getDesc();
    }

    @Override
    public View getCoverView() {
        if (this.cloudAd == null) {
            return null;
        }

        // Each call builds a new ImageView, stretched with FIT_XY, and hands the ad's main image
        // URL to ImageLoader.
        ImageView v = new ImageView(this.context);
        v.setScaleType(ImageView.ScaleType.FIT_XY);
        AdViewUtils.prepareCoverView(v);
        ImageLoader.loadImage(v, this.cloudAd.getImageUrl());
        return v;
    }

    @Override
    public View getAdChoicesView() {
        // Both URLs are needed: the icon URL fills the view and the link URL is opened on tap.
        if (this.cloudAd == null || this.cloudAd.getAdChoiceIconUrl() == null || this.cloudAd.getAdChoiceLinkUrl() == null) {
            return null;
        }

        ImageView v = new ImageView(this.context);
        // A fixed 5dp by 5dp square, converted to pixels for the current screen density.
        v.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dpToPx(this.context, 5), DensityUtil.dpToPx(this.context, 5)));
        ImageLoader.loadImage(v, this.cloudAd.getAdChoiceIconUrl());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the AdChoices link with ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK lets
                // startActivity work when the stored context is not an Activity.
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The link is read from cloudAd when the tap happens, not when the view is built.
                i.setData(Uri.parse(CloudMobiNativeAd.this.cloudAd.getAdChoiceLinkUrl()));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CloudMobiNativeAd.this.context.startActivity(i);
            }
        });
        return v;
    }
}
