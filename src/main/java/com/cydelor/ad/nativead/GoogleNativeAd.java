/*
 * Adapts a Google Mobile Ads native request to the NativeAdBase contract. One request can come
 * back as either an app-install ad or a content ad. loadAd registers a callback for both formats,
 * stores whichever arrives, and reports loads, failures and opens to the inherited listener. The
 * text and image getters read the content ad first and fall back to the app-install ad.
 * getAdChoicesView must run before registerView, because registerView binds assets only into the
 * ad view that getAdChoicesView created; NativeAdRenderer calls them in that order when an extra
 * view id is set.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.cydelor.ad.AdError2;
import com.cydelor.ad.AdViewUtils;
import com.cydelor.ad.util.ImageLoader;
import com.cydelor.ad.util.Logger;
import com.melnetor.util.DensityUtil;

public class GoogleNativeAd extends NativeAdBase {

    /**
     * Both start null and only the format that loaded is stored; isReady and every getter test
     * these fields to decide which ad to read.
     */
    private NativeAppInstallAd appInstallAd;
    private NativeContentAd contentAd;

    /**
     * Created by getAdChoicesView for the format that loaded, then filled with asset views in
     * registerView.
     */
    private NativeAppInstallAdView appInstallAdView;
    private NativeContentAdView contentAdView;

    public GoogleNativeAd(Context context, String adZoneId) {
        super(context, adZoneId);
    }

    @Override
    public void loadAd() {
        Logger.verbose("NativeAdGoogle loadAd PlacementId: %s", placementId);

        // Registering listeners for both formats lets a single request be served as either kind;
        // the request carries a default AdRequest with no extra options.
        new AdLoader.Builder(context, placementId).forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                Logger.verbose("NativeAdGoogle onAppInstallAdLoaded");
                appInstallAd = nativeAppInstallAd;
                // listener is used without a null check here, so it must be set before loadAd is
                // called.
                listener.onAdLoaded(GoogleNativeAd.this);
            }
        }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                Logger.verbose("NativeAdGoogle onContentAdLoaded");
                contentAd = nativeContentAd;
                listener.onAdLoaded(GoogleNativeAd.this);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                listener.onAdFailed(new AdError2(errorCode, ""));
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                listener.onAdClicked(GoogleNativeAd.this);
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void destroy() {
        if (contentAd != null) {
            contentAd.destroy();
        }
        if (appInstallAd != null) {
            appInstallAd.destroy();
        }
    }

    @Override
    public boolean isReady() {
        return contentAd != null || appInstallAd != null;
    }

    @Override
    public void registerView(NativeViewBinder viewBinder) {
        if (contentAd != null && contentAdView != null) {
            if (viewBinder.headlineId > 0) {
                contentAdView.setHeadlineView(viewBinder.rootView.findViewById(viewBinder.headlineId));
            }
            if (viewBinder.bodyId > 0) {
                contentAdView.setBodyView(viewBinder.rootView.findViewById(viewBinder.bodyId));
            }
            if (viewBinder.callToActionId > 0) {
                contentAdView.setCallToActionView(viewBinder.rootView.findViewById(viewBinder.callToActionId));
            }
            if (viewBinder.logoId > 0) {
                contentAdView.setLogoView(viewBinder.rootView.findViewById(viewBinder.logoId));
            }
            if (viewBinder.imageId > 0) {
                contentAdView.setImageView(viewBinder.rootView.findViewById(viewBinder.imageId));
            }
            contentAdView.setNativeAd(contentAd);
        }
        if (appInstallAd != null && appInstallAdView != null) {
            if (viewBinder.headlineId > 0) {
                appInstallAdView.setHeadlineView(viewBinder.rootView.findViewById(viewBinder.headlineId));
            }
            if (viewBinder.bodyId > 0) {
                appInstallAdView.setBodyView(viewBinder.rootView.findViewById(viewBinder.bodyId));
            }
            if (viewBinder.callToActionId > 0) {
                appInstallAdView.setCallToActionView(viewBinder.rootView.findViewById(viewBinder.callToActionId));
            }
            if (viewBinder.logoId > 0) {
                // App-install ads have no logo slot, so the binder's logo id fills the icon view.
                appInstallAdView.setIconView(viewBinder.rootView.findViewById(viewBinder.logoId));
            }
            if (viewBinder.imageId > 0) {
                appInstallAdView.setImageView(viewBinder.rootView.findViewById(viewBinder.imageId));
            }
            appInstallAdView.setNativeAd(appInstallAd);
        }
    }

    @Override
    public String getIconUrl() {
        if (contentAd != null && contentAd.getLogo() != null) {
            return contentAd.getLogo().getUri().toString();
        } else if (appInstallAd != null && appInstallAd.getIcon() != null) {
            return appInstallAd.getIcon().getUri().toString();
        }
        return null;
    }

    @Override
    public String getTitle() {
        if (contentAd != null && !TextUtils.isEmpty(contentAd.getHeadline())) {
            return contentAd.getHeadline().toString();
        } else if (appInstallAd != null && !TextUtils.isEmpty(appInstallAd.getHeadline())) {
            return appInstallAd.getHeadline().toString();
        }
        return null;
    }

    @Override
    public String getActionText() {
        if (contentAd != null && !TextUtils.isEmpty(contentAd.getCallToAction())) {
            return contentAd.getCallToAction().toString();
        } else if (appInstallAd != null && !TextUtils.isEmpty(appInstallAd.getCallToAction())) {
            return appInstallAd.getCallToAction().toString();
        }
        return null;
    }

    @Override
    public String getDescription() {
        if (contentAd != null && !TextUtils.isEmpty(contentAd.getBody())) {
            return contentAd.getBody().toString();
        } else if (appInstallAd != null && !TextUtils.isEmpty(appInstallAd.getBody())) {
            return appInstallAd.getBody().toString();
        }
        return null;
    }

    @Override
    public View getCoverView() {
        // The anonymous subclass switches to FIT_CENTER when a bitmap is no wider than it is tall,
        // so a 400×600 or 500×500 image is fitted rather than stretched, while a 600×400 image
        // keeps the FIT_XY set below. A null bitmap is ignored, so any image already shown stays.
        ImageView imageView = new AppCompatImageView(context) {
            @Override
            public void setImageBitmap(Bitmap bm) {
                if (bm != null) {
                    // portrait or square images are fitted instead of stretched
                    if (bm.getWidth() <= bm.getHeight()) {
                        setScaleType(ScaleType.FIT_CENTER);
                    }
                    super.setImageBitmap(bm);
                }
            }
        };
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        AdViewUtils.prepareCoverView(imageView);
        // Only the first image of the list is loaded. When neither format has images, the view is
        // dropped and null is returned, so the renderer attaches nothing.
        if (contentAd != null && contentAd.getImages() != null && contentAd.getImages().size() != 0) {
            ImageLoader.loadImage(imageView, contentAd.getImages().get(0).getUri().toString());
        } else if (appInstallAd != null && appInstallAd.getImages() != null && appInstallAd.getImages().size() != 0) {
            ImageLoader.loadImage(imageView, appInstallAd.getImages().get(0).getUri().toString());
        } else {
            imageView = null;
        }
        return imageView;
    }

    @Override
    public View getAdChoicesView() {
        if (contentAd != null) {
            contentAdView = new NativeContentAdView(context);
            contentAdView.setLayoutParams(new FrameLayout.LayoutParams(DensityUtil.dpToPx(context, 35.0F), DensityUtil.dpToPx(context, 10.0F)));
            return contentAdView;
        } else if (appInstallAd != null) {
            appInstallAdView = new NativeAppInstallAdView(context);
            appInstallAdView.setLayoutParams(new FrameLayout.LayoutParams(DensityUtil.dpToPx(context, 35.0F), DensityUtil.dpToPx(context, 10.0F)));
            return appInstallAdView;
        }
        return null;
    }
}
