/*
 * Layout view that takes a numeric ad id and a banner size from its XML attributes at inflation,
 * and holds them with a listener; the setters overwrite whatever the attributes supplied.
 */
package com.cydelor.ad.bannerad;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cydelor.ad.Ad2;
import com.cydelor.ad.AdConfig;
import com.cydelor.ad.AdListener2;
import com.cydelor.ad.res.R;

public class AdView extends RelativeLayout implements Ad2 {

    private AdListener2 listener;
    private Context context = null;
    private int adId;
    private BannerSize adSize;
    private AdConfig.AdInfo adUnits[] = null;
    private BannerAd bannerViews[] = null;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AdView);
        // Without the id attribute adId stays -1.
        adId = ta.getInteger(R.styleable.AdView_id, -1);
        String viewSize = ta.getString(R.styleable.AdView_bannerSize);

        // A missing or empty size, or a string matching none of the four cases, leaves adSize
        // null.
        if(!TextUtils.isEmpty(viewSize)){
            switch (viewSize){
                case "height_small":
                    adSize = BannerSize.SMALL;
                    break;
                case "height_medium":
                    adSize = BannerSize.MEDIUM;
                    break;
                case "height_large":
                    adSize = BannerSize.LARGE;
                    break;
                case "height_smart":
                    adSize = BannerSize.SMART;
                default:
                    break;
            }
        }

        // Recycled only after both values are read; ta must not be used past this point.
        ta.recycle();
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    /**
     * Replaces the size chosen from XML; null is accepted and stored as is.
     */
    public void setAdSize(BannerSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener2 listener) {
        this.listener = listener;
    }
}
