package com.cydelor.ads;

import com.cydelor.ad.res.R;

/**
 * R-like holder of the ad SDK's styleables: each field holds the generated value of the same name.
 */
public final class Styleables {

    public static final class AdViewStyleable {
        public static final int[] AdView = R.styleable.AdView;
        public static final int AdView_id = R.styleable.AdView_id;
        public static final int AdView_bannerSize = R.styleable.AdView_bannerSize;
    }
}
