/*
 * Adapts a MoPub native request to NativeAdBase. The request can return MoPub's own static ad or a
 * Google Play Services ad mediated through MoPub. loadAd registers renderers for both kinds on one
 * layout binder, and on load sorts the returned base ad into staticNativeAd or googlePlayAd. The
 * getters read whichever field is set, the static ad first. For a static ad, registerView sends
 * taps on the host views to a MoPub-rendered view; for a Google ad it fills the ad view made by
 * getAdChoicesView, so that method must be called first.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.common.UrlAction;
import com.mopub.common.UrlHandler;
import com.mopub.common.util.Drawables;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.GooglePlayServicesNative;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;
import com.cydelor.ad.AdError2;
import com.cydelor.ad.AdViewUtils;
import com.cydelor.ad.util.ImageLoader;
import com.cydelor.ad.util.Logger;
import com.melnetor.util.DensityUtil;

public class MoPubNativeAd extends NativeAdBase {

    /**
     * Kept so destroy can release the request object.
     */
    private MoPubNative mopubNative;
    private GooglePlayServicesNative.GooglePlayServicesNativeAd googlePlayAd;
    private StaticNativeAd staticNativeAd;

    /**
     * Rendered only for static ads; registerView moves it under the host root view and routes taps
     * on bound views to it.
     */
    private View adView;
    /**
     * A MoPub binder, not a NativeViewBinder: it only carries the layout id shared by both
     * renderers.
     */
    private ViewBinder viewBinder;

    /**
     * Set by getAdChoicesView to a content or app-install ad view, matching the mediated ad;
     * registerView binds assets into it.
     */
    private NativeAdView nativeAdView;

    public MoPubNativeAd(Context context, String adZoneId) {
        super(context, adZoneId);
    }

    @Override
    public void loadAd() {
        // The network listener is supplied at construction; the renderers are registered and the
        // request made further down.
        mopubNative = new MoPubNative(this.context, this.placementId, new MoPubNative.MoPubNativeNetworkListener() {

            @Override
            public void onNativeLoad(final com.mopub.nativeads.NativeAd nativeAd) {

                // These events are only logged; they are not forwarded to the inherited listener.
                nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
                    @Override
                    public void onImpression(View view) {
                        Logger.verbose("Mopub onImpression");
                    }

                    @Override
                    public void onClick(View view) {
                        Logger.verbose("Mopub onClick");
                    }
                });

                if (nativeAd.getBaseNativeAd() instanceof StaticNativeAd) {
                    Logger.verbose("Mopub StaticNativeAd");
                    staticNativeAd = (StaticNativeAd) nativeAd.getBaseNativeAd();

                    // The static ad is rendered now, with a new RelativeLayout as parent, so
                    // registerView can later reattach the resulting view to the host layout.
                    AdapterHelper adapterHelper = new AdapterHelper(context, 0, 2);
                    adView = adapterHelper.getAdView(null, new RelativeLayout(context), nativeAd);
                }

                // The two type checks are independent. A base ad of neither type leaves both
                // fields null but still reports a load, so isReady can be false after onAdLoaded.
                if (nativeAd.getBaseNativeAd() instanceof GooglePlayServicesNative.GooglePlayServicesNativeAd) {
                    Logger.verbose("Mopub GooglePlayServicesNativeAd");
                    googlePlayAd = (GooglePlayServicesNative.GooglePlayServicesNativeAd) nativeAd.getBaseNativeAd();
                }

                if (listener != null) {
                    listener.onAdLoaded(MoPubNativeAd.this);
                }
            }


            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                if (listener != null) {
                    listener.onAdFailed(new AdError2(-1, errorCode.toString()));
                }
            }
        });

        viewBinder = new ViewBinder.Builder(ResourceIds.LayoutIds.mopub_native_ad_layout).build();

        GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(viewBinder);
        mopubNative.registerAdRenderer(googlePlayServicesAdRenderer);

        final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        mopubNative.registerAdRenderer(moPubStaticNativeAdRenderer);

        // The request is made only after both renderers are registered.
        mopubNative.makeRequest();

    }

    @Override
    public void destroy() {
        if (staticNativeAd != null) {
            staticNativeAd.destroy();
            staticNativeAd = null;
        }
        if (mopubNative != null) {
            mopubNative.destroy();
            mopubNative = null;
        }
        if (googlePlayAd != null) {
            googlePlayAd.destroy();
            googlePlayAd = null;
        }
    }

    @Override
    public boolean isReady() {
        return staticNativeAd != null || googlePlayAd != null;
    }

    @Override
    public void registerView(NativeViewBinder viewBinder) {

        if (viewBinder == null || viewBinder.views.size() == 0) {
            return;
        }

        if (staticNativeAd != null && adView != null) {
            attachClickHandler(viewBinder);
        } else if (googlePlayAd != null && nativeAdView != null) {
            if (nativeAdView instanceof NativeContentAdView) {
                bindContentAdView(viewBinder);
            } else if (nativeAdView instanceof NativeAppInstallAdView) {
                bindAppInstallAdView(viewBinder);
            }
        }
    }

    /**
     * Makes every bound view forward taps to adView through callOnClick, so MoPub's own click
     * handling runs. It then removes adView from its current parent, which is the RelativeLayout
     * from loadAd or an earlier host, before adding it to rootView when rootView is a ViewGroup.
     * Android refuses to add a view that still has a parent.
     */
    private void attachClickHandler(final NativeViewBinder viewBinder) {

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adView.callOnClick();
            }
        };

        for (int i = 0; i < viewBinder.views.size(); i++) {
            viewBinder.views.get(i).setOnClickListener(clickListener);
        }

        if (adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        if (viewBinder.rootView != null && viewBinder.rootView instanceof ViewGroup) {
            ((ViewGroup) viewBinder.rootView).addView(adView);
        }
    }

    /**
     * Uses the same positive-id asset mapping as GoogleNativeAd, then attaches the content ad
     * unwrapped from the mediated ad.
     */
    private void bindContentAdView(NativeViewBinder viewBinder) {
        if (viewBinder.headlineId > 0) {
            ((NativeContentAdView) nativeAdView).setHeadlineView(viewBinder.rootView.findViewById(viewBinder.headlineId));
        }
        if (viewBinder.bodyId > 0) {
            ((NativeContentAdView) nativeAdView).setBodyView(viewBinder.rootView.findViewById(viewBinder.bodyId));
        }
        if (viewBinder.callToActionId > 0) {
            ((NativeContentAdView) nativeAdView).setCallToActionView(viewBinder.rootView.findViewById(viewBinder.callToActionId));
        }
        if (viewBinder.logoId > 0) {
            ((NativeContentAdView) nativeAdView).setLogoView(viewBinder.rootView.findViewById(viewBinder.logoId));
        }
        if (viewBinder.imageId > 0) {
            ((NativeContentAdView) nativeAdView).setImageView(viewBinder.rootView.findViewById(viewBinder.imageId));
        }

        nativeAdView.setNativeAd(googlePlayAd.getContentAd());
    }

    /**
     * Matches bindContentAdView, except that the logo id fills the icon slot, which is the
     * app-install equivalent.
     */
    private void bindAppInstallAdView(NativeViewBinder viewBinder) {
        if (viewBinder.headlineId > 0) {
            ((NativeAppInstallAdView) nativeAdView).setHeadlineView(viewBinder.rootView.findViewById(viewBinder.headlineId));
        }
        if (viewBinder.bodyId > 0) {
            ((NativeAppInstallAdView) nativeAdView).setBodyView(viewBinder.rootView.findViewById(viewBinder.bodyId));
        }
        if (viewBinder.callToActionId > 0) {
            ((NativeAppInstallAdView) nativeAdView).setCallToActionView(viewBinder.rootView.findViewById(viewBinder.callToActionId));
        }
        if (viewBinder.logoId > 0) {
            ((NativeAppInstallAdView) nativeAdView).setIconView(viewBinder.rootView.findViewById(viewBinder.logoId));
        }
        if (viewBinder.imageId > 0) {
            ((NativeAppInstallAdView) nativeAdView).setImageView(viewBinder.rootView.findViewById(viewBinder.imageId));
        }

        nativeAdView.setNativeAd(googlePlayAd.getAppInstallAd());
    }

    @Override
    public String getIconUrl() {
        if (staticNativeAd != null) {
            return staticNativeAd.getIconImageUrl();
        } else if (googlePlayAd != null) {
            return googlePlayAd.getIconImageUrl();
        }
        return null;
    }

    /**
     * Not part of the base contract; getCoverView uses it to find the image to load.
     */
    public String getMainImageUrl() {
        if (staticNativeAd != null) {
            return staticNativeAd.getMainImageUrl();
        } else if (googlePlayAd != null) {
            return googlePlayAd.getMainImageUrl();
        }
        return null;
    }

    @Override
    public String getTitle() {
        if (staticNativeAd != null) {
            return staticNativeAd.getTitle();
        } else if (googlePlayAd != null) {
            return googlePlayAd.getTitle();
        }
        return null;
    }

    @Override
    public String getActionText() {
        if (staticNativeAd != null) {
            return staticNativeAd.getCallToAction();
        } else if (googlePlayAd != null) {
            return googlePlayAd.getCallToAction();
        }
        return null;
    }

    @Override
    public String getDescription() {
        if (staticNativeAd != null) {
            return staticNativeAd.getText();
        } else if (googlePlayAd != null) {
            return googlePlayAd.getText();
        }
        return null;
    }

    @Override
    public View getCoverView() {
        String url = getMainImageUrl();

        ImageView imageView = null;

        if (!TextUtils.isEmpty(url)) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            AdViewUtils.prepareCoverView(imageView);
            ImageLoader.loadImage(imageView, url);
        }

        return imageView;
    }

    @Override
    public View getAdChoicesView() {
        View adChoices = null;
        if (staticNativeAd != null && !TextUtils.isEmpty(staticNativeAd.getPrivacyInformationIconClickThroughUrl())) {
            adChoices = new ImageView(context);
            adChoices.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.dpToPx(context, 5.0F), DensityUtil.dpToPx(context, 5.0F)));
            if (TextUtils.isEmpty(staticNativeAd.getPrivacyInformationIconImageUrl())) {
                ((ImageView)adChoices).setImageDrawable(Drawables.NATIVE_PRIVACY_INFORMATION_ICON.createDrawable(context));
            } else {
                ImageLoader.loadImage(((ImageView)adChoices), staticNativeAd.getPrivacyInformationIconImageUrl());
            }
            adChoices.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler may open the link only through the listed actions, which include
                    // the browser, the in-app browser and deep links with a fallback.
                    new UrlHandler.Builder().withSupportedUrlActions(
                            UrlAction.IGNORE_ABOUT_SCHEME,
                            UrlAction.OPEN_NATIVE_BROWSER,
                            UrlAction.OPEN_IN_APP_BROWSER,
                            UrlAction.HANDLE_SHARE_TWEET,
                            UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK,
                            UrlAction.FOLLOW_DEEP_LINK)
                            .build().handleUrl(context, staticNativeAd.getPrivacyInformationIconClickThroughUrl());
                }
            });
        } else if (googlePlayAd != null) {
            // If the mediated ad is neither kind, nativeAdView stays unset, null is returned and
            // registerView binds nothing.
            if (googlePlayAd.isNativeContentAd()) {
                nativeAdView = new NativeContentAdView(context);
                nativeAdView.setLayoutParams(new FrameLayout.LayoutParams(DensityUtil.dpToPx(context, 35.0F), DensityUtil.dpToPx(context, 10.0F)));
                adChoices = nativeAdView;
            } else if (googlePlayAd.isNativeAppInstallAd()) {
                nativeAdView = new NativeAppInstallAdView(context);
                nativeAdView.setLayoutParams(new FrameLayout.LayoutParams(DensityUtil.dpToPx(context, 35.0F), DensityUtil.dpToPx(context, 10.0F)));
                adChoices = nativeAdView;
            }
        }
        return adChoices;
    }
}
