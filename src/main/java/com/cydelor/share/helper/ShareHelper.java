package com.cydelor.share.helper;

import android.app.Activity;
import android.content.Context;

import com.melnetor.util.StreamUtil;

public class ShareHelper {
	/**
	 * Sharing needs a network connection.
	 */
	public static boolean canShare(Activity activity) {
		return StreamUtil.isNetworkConnected(activity);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		return StreamUtil.isPackageInstalled(context, packageName);
	}
}
