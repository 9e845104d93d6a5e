// Stand-in for the MoPub SDK (com.mopub): called members only; no ad ever fills.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdapterHelper {
	private final Context context;

	public AdapterHelper(Context context, int start, int interval) {
		this.context = context;
	}

	/**
	 * Blank view; MoPub renders the ad.
	 */
	public View getAdView(View convertView, ViewGroup parent, NativeAd nativeAd) {
		return convertView != null ? convertView : new View(context);
	}
}
