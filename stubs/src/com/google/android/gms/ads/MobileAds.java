// Stand-in for Google Mobile Ads (com.google.android.gms.ads): called members only; a load ends in
// no fill unless a test hands an ad to fill() first.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	/** The application id given to initialize, null before it. */
	public static String applicationId;

	public static void initialize(Context context, String applicationId) {
		MobileAds.applicationId = applicationId;
	}
}
