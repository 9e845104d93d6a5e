package com.melnetor.util;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;

/**
 * The app's logging and timing helper. A timer
 * started under a tag logs its elapsed time when it is ended under the same tag.
 */
public class LogUtil {
	private static final String TAG = "LogUtil";
	/**
	 * Shared across threads, so every access holds its lock.
	 */
	private static final HashMap<String, Long> timers = new HashMap<String, Long>();

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void warn(String tag, String format, Object... args) {
		Log.w(tag, String.format(format, args));
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void logException(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}

	public static void start(String tag) {
		synchronized (timers) {
			// Starting again under the same tag restarts that timer.
			timers.put(tag, SystemClock.elapsedRealtime());
		}
	}

	public static void end(String tag) {
		Long begin;
		synchronized (timers) {
			// Removed, so each start is logged at most once; an end with no matching start logs
			// nothing.
			begin = timers.remove(tag);
		}
		if (begin != null) {
			log(TAG, tag + ": " + (SystemClock.elapsedRealtime() - begin) + " ms");
		}
	}
}
