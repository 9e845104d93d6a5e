// Stand-in for Google Mobile Ads (com.google.android.gms.ads): called members only; a load ends in
// no fill unless a test hands an ad to fill() first.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeContentAdView extends NativeAdView {
	public NativeContentAdView(Context context) {
		super(context);
	}

	public void setHeadlineView(View view) {
	}

	public void setBodyView(View view) {
	}

	public void setCallToActionView(View view) {
	}

	public void setLogoView(View view) {
	}

	public void setImageView(View view) {
	}
}
