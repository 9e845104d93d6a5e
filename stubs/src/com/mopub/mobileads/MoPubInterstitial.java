// Stand-in for the MoPub SDK (com.mopub): called members only; no ad ever fills.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {
	private InterstitialAdListener listener;

	public MoPubInterstitial(Activity activity, String adUnitId) {
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public InterstitialAdListener getInterstitialAdListener() {
		return listener;
	}

	/**
	 * Fails at once, inside this call, with NO_FILL; MoPub requests over the network and answers
	 * later.
	 */
	public void load() {
		if (listener != null) {
			listener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
		}
	}

	public boolean isReady() {
		return false;
	}

	public boolean show() {
		return false;
	}

	public void destroy() {
		listener = null;
	}

	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}
}
