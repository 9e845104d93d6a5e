// Stand-in for the MoPub SDK (com.mopub): called members only; no ad ever fills.
package com.mopub.nativeads;

import android.view.View;

public class NativeAd {
	private final BaseNativeAd baseNativeAd;

	NativeAd(BaseNativeAd baseNativeAd) {
		this.baseNativeAd = baseNativeAd;
	}

	public BaseNativeAd getBaseNativeAd() {
		return baseNativeAd;
	}

	/**
	 * Ignored; no event ever fires.
	 */
	public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
	}

	public interface MoPubNativeEventListener {
		void onImpression(View view);

		void onClick(View view);
	}
}
