// Stand-in for Google Mobile Ads (com.google.android.gms.ads): called members only; a load ends in
// no fill unless a test hands an ad to fill() first.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdOpened() {
	}

	public void onAdLoaded() {
	}
}
