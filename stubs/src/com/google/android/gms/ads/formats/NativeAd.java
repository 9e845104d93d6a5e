// Stand-in for Google Mobile Ads (com.google.android.gms.ads): called members only; a load ends in
// no fill unless a test hands an ad to fill() first.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {
	public abstract static class Image {
		public abstract Uri getUri();
	}
}
