// Stand-in for the Flurry analytics SDK's FlurryAgent: nothing is sent; it keeps what it is given.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlurryAgent {
	public static String apiKey;
	public static boolean logEnabled;
	/** Event names in the order logged, and each one's params (null when it had none). */
	public static final List<String> events = new ArrayList<String>();
	public static final List<Map<String, String>> eventParams = new ArrayList<Map<String, String>>();

	public static void init(Context context, String key) {
		apiKey = key;
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void logEvent(String eventId) {
		logEvent(eventId, null);
	}

	public static synchronized void logEvent(String eventId, Map<String, String> params) {
		events.add(eventId);
		eventParams.add(params);
	}
}
