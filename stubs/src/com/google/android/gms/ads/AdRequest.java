// Stand-in for Google Mobile Ads (com.google.android.gms.ads): called members only; a load ends in
// no fill unless a test hands an ad to fill() first.
package com.google.android.gms.ads;

public class AdRequest {
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
