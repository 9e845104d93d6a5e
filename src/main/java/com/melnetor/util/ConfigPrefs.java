package com.melnetor.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConfigPrefs {

	private Context context;
	private SharedPreferences prefs = null;
	private static final String PREF_NAME = "camera_config_pref";

	private static ConfigPrefs instance = null;

	public static ConfigPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigPrefs(context);
		}
		return instance;
	}

	private ConfigPrefs(Context context) {
		this.context = context.getApplicationContext();
	}

	public String getCountryCode() {
		if (prefs == null) {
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
		prefs.edit().putString(pkgName, currentTime).apply();
	}

}
