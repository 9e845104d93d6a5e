// Stand-in for Firebase Analytics: nothing is sent; it keeps the user properties it is given.
package com.google.firebase.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalytics {
	private static FirebaseAnalytics instance;
	public final Map<String, String> userProperties = new HashMap<String, String>();

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public synchronized void setUserProperty(String name, String value) {
		userProperties.put(name, value);
	}
}
