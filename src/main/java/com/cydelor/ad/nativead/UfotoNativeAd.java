/*
 * Serves native ads whose content is an AdData fetched through AdSlotInfoRequest. loadAd runs the
 * fetch on a new thread, and each callback posts back to the main looper before it touches the
 * listener. A display report follows every successful load. The getters read fields of the fetched
 * AdData, so they require a successful load. registerView turns the whole root view into a click
 * target that opens the ad link, tells the listener and reports the click.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cydelor.ad.AdError2;
import com.cydelor.ad.AdParser.AdData;
import com.cydelor.ad.AdViewUtils;
import com.cydelor.ad.network.AdReportRequest;
import com.cydelor.ad.network.AdSlotInfoRequest;
import com.cydelor.ad.util.ImageLoader;
import com.cydelor.ad.util.LinkOpener;
import com.cydelor.ad.util.Logger;

public class UfotoNativeAd extends NativeAdBase {

    /**
     * Null until onSuccess; every getter and the click handler dereference it.
     */
    AdData ufotoAd;

    /**
     * Set only on success and never cleared; isReady returns it.
     */
    boolean loaded;

    public UfotoNativeAd(Context context, String adZoneId) {
        super(context, adZoneId);
        this.init();
    }

    private void init() {
    }

    @Override
    public void loadAd() {
        Logger.verbose("NativeAdUfoto loadAd PlacementId: %s", placementId);

        new Thread(new Runnable() {
            @Override
            public void run() {
                new AdSlotInfoRequest(context).fetchSlotInfo(placementId, new AdSlotInfoRequest.Callback() {
                    @Override
                    public void onSuccess(final AdData ad) {
                        ufotoAd = ad;
                        loaded = true;
                        // The listener is called on the main thread through a Handler, whatever
                        // thread delivered the callback.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAdLoaded(UfotoNativeAd.this);
                                // The display is reported right after onAdLoaded, once per
                                // successful load.
                                new AdReportRequest(context).reportDisplay(placementId);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final String message) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Logger.verbose(message);
                                // The failure message is only logged; the listener always receives
                                // NO_FILL.
                                listener.onAdFailed(AdError2.NO_FILL);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isReady() {
        return loaded;
    }

    @Override
    public void registerView(final NativeViewBinder viewBinder) {
        // Only rootView gets a click listener; the binder's individual asset views are not made
        // clickable.
        viewBinder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkOpener.openLink(context, ufotoAd.adHref);
                listener.onAdClicked(UfotoNativeAd.this);
                new AdReportRequest(context).reportClick(placementId);
            }
        });
    }

    @Override
    public String getIconUrl() {
        // The text and icon getters turn null or empty values into an empty string, which the
        // renderer treats as nothing to set; the main image URL is returned as is.
        return TextUtils.isEmpty(ufotoAd.adSmallImg) ? "" : ufotoAd.adSmallImg;
    }

    public String getMainImageUrl() {
        return ufotoAd.adBigImg;
    }

    @Override
    public String getTitle() {
        return TextUtils.isEmpty(ufotoAd.adTitle) ? "" : ufotoAd.adTitle;
    }

    @Override
    public String getActionText() {
        return TextUtils.isEmpty(ufotoAd.adButton) ? "" : ufotoAd.adButton;
    }

    @Override
    public String getDescription() {
        return TextUtils.isEmpty(ufotoAd.adContent) ? "" : ufotoAd.adContent;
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
        return null;
    }

}
