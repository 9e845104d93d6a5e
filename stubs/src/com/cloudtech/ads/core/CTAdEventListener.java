// Stand-in for the CloudTech (CloudMobi) ad SDK (com.cloudtech.ads.core): called members only; no ad ever fills.
package com.cloudtech.ads.core;

public interface CTAdEventListener {
	void onAdviewGotAdSucceed(CTNative ad);

	void onAdviewGotAdFail(CTNative ad);

	void onAdviewIntoLandpage(CTNative ad);

	void onInterstitialLoadSucceed(CTNative ad);

	void onStartLandingPageFail(CTNative ad);

	void onAdviewDismissedLandpage(CTNative ad);

	void onAdviewClicked(CTNative ad);

	void onAdviewClosed(CTNative ad);

	void onAdviewDestroyed(CTNative ad);
}
