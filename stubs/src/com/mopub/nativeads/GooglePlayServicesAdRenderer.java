// Stand-in for the MoPub SDK (com.mopub): called members only; no ad ever fills.
package com.mopub.nativeads;

public class GooglePlayServicesAdRenderer implements MoPubAdRenderer {
	public GooglePlayServicesAdRenderer(ViewBinder viewBinder) {
	}
}
