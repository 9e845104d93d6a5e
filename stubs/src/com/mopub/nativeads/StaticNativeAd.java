// Stand-in for the MoPub SDK (com.mopub): called members only; no ad ever fills.
package com.mopub.nativeads;

public abstract class StaticNativeAd extends BaseNativeAd {
	public abstract String getTitle();

	public abstract String getText();

	public abstract String getCallToAction();

	public abstract String getIconImageUrl();

	public abstract String getMainImageUrl();

	public abstract String getPrivacyInformationIconClickThroughUrl();

	public abstract String getPrivacyInformationIconImageUrl();
}
