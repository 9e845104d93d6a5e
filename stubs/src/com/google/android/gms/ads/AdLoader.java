// Stand-in for Google Mobile Ads (com.google.android.gms.ads): called members only; a load ends in
// no fill unless a test hands an ad to fill() first.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
	private static NativeAd fill;

	private final Builder builder;

	/** A test's own call: the next native load fills with this ad. */
	public static void fill(NativeAd ad) {
		fill = ad;
	}

	private AdLoader(Builder builder) {
		this.builder = builder;
	}

	/**
	 * Listeners run inside loadAd here; Google's AdLoader calls them later, once the request
	 * completes.
	 */
	public void loadAd(AdRequest request) {
		NativeAd ad = fill;
		fill = null;
		if (ad instanceof NativeContentAd && builder.contentListener != null) {
			builder.contentListener.onContentAdLoaded((NativeContentAd) ad);
		} else if (ad instanceof NativeAppInstallAd && builder.appInstallListener != null) {
			builder.appInstallListener.onAppInstallAdLoaded((NativeAppInstallAd) ad);
		} else if (builder.adListener != null) {
			builder.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		}
	}

	public static class Builder {
		private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
		private NativeContentAd.OnContentAdLoadedListener contentListener;
		private AdListener adListener;

		public Builder(Context context, String adUnitId) {
		}

		public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
			appInstallListener = listener;
			return this;
		}

		public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
			contentListener = listener;
			return this;
		}

		public Builder withAdListener(AdListener listener) {
			adListener = listener;
			return this;
		}

		public AdLoader build() {
			return new AdLoader(this);
		}
	}
}
