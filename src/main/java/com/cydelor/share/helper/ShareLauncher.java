package com.cydelor.share.helper;

import android.app.Activity;

import com.melnetor.util.ToastUtil;

public class ShareLauncher {
	public static void showToast(Activity activity, int resId) {
		ToastUtil.showResource(activity, resId);
	}
}
