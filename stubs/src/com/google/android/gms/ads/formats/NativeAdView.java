// Stand-in for Google Mobile Ads (com.google.android.gms.ads): called members only; a load ends in
// no fill unless a test hands an ad to fill() first.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
	public NativeAdView(Context context) {
		super(context);
	}

	public void setNativeAd(NativeAd ad) {
	}
}
