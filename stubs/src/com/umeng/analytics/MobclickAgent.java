// Stand-in for the Umeng analytics SDK's MobclickAgent: nothing is sent; it keeps what it is given.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
	/** Event names in the order logged, and each one's params (null when it had none). */
	public static final List<String> events = new ArrayList<String>();
	public static final List<Map<String, String>> eventParams = new ArrayList<Map<String, String>>();
	/** Online config: what the Umeng server would hand out; empty unless something puts values in. */
	public static final Map<String, String> configParams = new HashMap<String, String>();
	public static boolean debugMode;
	public static int resumed, paused;

	public static synchronized void onEvent(Context context, String eventId) {
		onEvent(context, eventId, null);
	}

	/**
	 * Recorded only; Umeng uploads events.
	 */
	public static synchronized void onEvent(Context context, String eventId, Map<String, String> params) {
		events.add(eventId);
		eventParams.add(params);
	}

	public static void onResume(Context context) {
		resumed++;
	}

	public static void onPause(Context context) {
		paused++;
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/**
	 * Fetches nothing; Umeng downloads online config.
	 */
	public static void updateOnlineConfig(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return configParams.get(key);
	}
}
