/*
 * Inflates the native ad layout into this RelativeLayout and builds, once, a binder that maps the
 * ad's headline, logo, image, body, call-to-action and extra view to ids in that layout. Callers
 * pass the binder to a loader such as NativeAdManager.load, and every call returns the same
 * instance.
 */
package com.melnetor.ads;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnetor.res.R;
import com.cydelor.ad.nativead.NativeViewBinder;

public class NativeAdsView extends RelativeLayout {

    private NativeViewBinder viewBinder;

    public NativeAdsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        View itemView = inflate(context, R.layout.native_ads, this);

        //it's needed these ids
        viewBinder = new NativeViewBinder.Builder(itemView)
                .setHeadlineId(R.id.title)
                .setLogoId(R.id.icon)
                .setImageId(R.id.image)
                .setBodyId(R.id.description)
                .setCallToActionId(R.id.action)
                .setExtraViewId(R.id.adchoice)
                .build();
    }

    public NativeViewBinder getViewBinder() {
        return viewBinder;
    }
}
