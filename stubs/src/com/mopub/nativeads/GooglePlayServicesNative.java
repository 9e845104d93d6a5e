// Stand-in for the MoPub SDK (com.mopub): called members only; no ad ever fills.
package com.mopub.nativeads;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class GooglePlayServicesNative {
	public abstract static class GooglePlayServicesNativeAd extends BaseNativeAd {
		public abstract String getTitle();

		public abstract String getText();

		public abstract String getCallToAction();

		public abstract String getIconImageUrl();

		public abstract String getMainImageUrl();

		public abstract boolean isNativeContentAd();

		public abstract boolean isNativeAppInstallAd();

		public abstract NativeContentAd getContentAd();

		public abstract NativeAppInstallAd getAppInstallAd();
	}
}
