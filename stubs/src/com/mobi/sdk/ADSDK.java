// Stand-in for the Altamob ad SDK (com.mobi.sdk): called members only; no ad ever fills.
package com.mobi.sdk;

import android.content.Context;

public class ADSDK {
	private static ADSDK instance;

	public static synchronized ADSDK getInstance(Context context) {
		if (instance == null) {
			instance = new ADSDK();
		}
		return instance;
	}

	public void init() {
	}
}
