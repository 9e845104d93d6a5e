// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): called members only; no ad ever fills.
package com.facebook.ads;

public interface AdListener {
	void onError(Ad ad, AdError adError);

	void onAdLoaded(Ad ad);

	void onAdClicked(Ad ad);

	void onLoggingImpression(Ad ad);
}
