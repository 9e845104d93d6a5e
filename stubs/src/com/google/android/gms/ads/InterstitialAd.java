// Stand-in for Google Mobile Ads (com.google.android.gms.ads): called members only; a load ends in
// no fill unless a test hands an ad to fill() first.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private static int fills;
	private static InterstitialAd showing;

	private AdListener listener;
	private boolean loaded;

	/** A test's own call: the next interstitial load fills. */
	public static void fill() {
		fills++;
	}

	/** A test's own call: the user closes the interstitial on screen. */
	public static void closeShowing() {
		InterstitialAd ad = showing;
		showing = null;
		if (ad != null && ad.listener != null) {
			ad.listener.onAdClosed();
		}
	}

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * This answers inside loadAd; Google's SDK answers later, on the main thread.
	 */
	public void loadAd(AdRequest request) {
		loaded = fills > 0;
		if (loaded) {
			fills--;
			listener.onAdLoaded();
		} else {
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			showing = this;
			listener.onAdOpened();
		}
	}
}
