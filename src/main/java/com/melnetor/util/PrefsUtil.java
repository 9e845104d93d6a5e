/*
 * Keeps one process-wide instance over the "camera_config_pref" SharedPreferences file, opened
 * lazily by each method. Stores a country code, a yyyy-MM-dd date per key so a task runs at most
 * once a day, and boolean flags that can only be set to true.
 */
package com.melnetor.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PrefsUtil {

	private Context context;
	private SharedPreferences prefs = null;
	private static final String PREF_NAME = "camera_config_pref";

	private static PrefsUtil instance = null;

	public static PrefsUtil getInstance(Context context) {
		if (instance == null) {
			instance = new PrefsUtil(context);
		}
		return instance;
	}

	private PrefsUtil(Context context) {
		// Keeps the application context so the long-lived singleton holds no Activity.
		this.context = context.getApplicationContext();
	}

	public String getCountryCode() {
		if (prefs == null) {
			// Mode 0 is Context.MODE_PRIVATE.
			prefs = context.getSharedPreferences(PREF_NAME, 0);
		}
		return prefs.getString("country_code", null);
	}

	public void setCountryCode(String countryCode) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREF_NAME, 0);
		}
		prefs.edit().putString("country_code", countryCode).apply();
	}

	@SuppressLint("SimpleDateFormat")
	public boolean isDoneToday(String pkgName) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREF_NAME, 0);
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String currentTime = sdf.format(new Date());
		String lastTime = prefs.getString(pkgName, null);
		if (TextUtils.isEmpty(lastTime) || !lastTime.equals(currentTime)) {
			return false;
		}
		return true;
	}

	@SuppressLint("SimpleDateFormat")
	public void markDoneToday(String pkgName) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREF_NAME, 0);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String currentTime = sdf.format(new Date());
		// apply() writes to disk asynchronously; the in-memory value is visible at once.
		prefs.edit().putString(pkgName, currentTime).apply();
	}

	public boolean isFlagSet(String key) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREF_NAME, 0);
		}
		return prefs.getBoolean(key, false);
	}

	/**
	 * Only ever writes true; nothing shown clears a flag.
	 */
	public void setFlag(String key) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREF_NAME, 0);
		}
		prefs.edit().putBoolean(key, true).apply();
	}

}
