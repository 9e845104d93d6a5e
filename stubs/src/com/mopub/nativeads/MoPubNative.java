// Stand-in for the MoPub SDK (com.mopub): called members only; no ad ever fills.
package com.mopub.nativeads;

import android.content.Context;

public class MoPubNative {
	private MoPubNativeNetworkListener listener;

	public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
		this.listener = listener;
	}

	public void registerAdRenderer(MoPubAdRenderer renderer) {
	}

	/**
	 * Fails at once; MoPub answers later.
	 */
	public void makeRequest() {
		if (listener != null) {
			listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
		}
	}

	public void destroy() {
		listener = null;
	}

	public interface MoPubNativeNetworkListener {
		void onNativeLoad(NativeAd nativeAd);

		void onNativeFail(NativeErrorCode errorCode);
	}
}
