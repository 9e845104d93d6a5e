// Stand-in for the Facebook SDK core's AppEventsLogger: nothing is sent; it counts app activations.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
	public static int activated, deactivated;

	public static void activateApp(Context context) {
		activated++;
	}

	public static void deactivateApp(Context context) {
		deactivated++;
	}
}
