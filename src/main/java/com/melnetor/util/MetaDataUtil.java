/*
 * Looks up one key in the application's manifest meta-data and falls back to the given default
 * when it is absent.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** Reads a manifest meta-data value of the application. */
public class MetaDataUtil {

	public static String getString(Context context, String key, String defaultValue) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(key) != null) {
				// Non-string values, such as integers or booleans, come back as their
				// String.valueOf text.
				return String.valueOf(info.metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.logException("MetaDataUtil", "", e);
		}
		return defaultValue;
	}
}
