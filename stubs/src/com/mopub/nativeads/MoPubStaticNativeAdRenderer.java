// Stand-in for the MoPub SDK (com.mopub): called members only; no ad ever fills.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {
	public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
	}
}
