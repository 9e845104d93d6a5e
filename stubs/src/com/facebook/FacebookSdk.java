// Stand-in for the Facebook SDK core's FacebookSdk: keeps the application context it is initialized with.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
	public static Context applicationContext;

	public static synchronized void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
	}
}
