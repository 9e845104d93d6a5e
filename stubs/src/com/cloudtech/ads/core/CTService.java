// Stand-in for the CloudTech (CloudMobi) ad SDK (com.cloudtech.ads.core): called members only; no ad ever fills.
package com.cloudtech.ads.core;

import android.content.Context;

public class CTService {
	public static void init(Context context, String slotKey) {
	}

	public static CTNative getAdvanceNative(String slotId, Context context, CTImageRatioType ratio, CTAdEventListener listener) {
		CTAdvanceNative ad = new CTAdvanceNative("No fill");
		listener.onAdviewGotAdFail(ad);
		return ad;
	}

	public static CTNative preloadInterstitial(String slotId, boolean showOnLoad, boolean isFullScreen, Context context, CTAdEventListener listener) {
		CTNative ad = new CTNative("No fill");
		listener.onAdviewGotAdFail(ad);
		return ad;
	}

	public static void showInterstitial(CTNative ad) {
	}
}
