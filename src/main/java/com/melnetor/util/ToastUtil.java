/*
 * Shows text toasts through one cached Toast, reusing it instead of creating a new Toast on each
 * call. Every show method ends in showFormatted, which formats the message, sets it as the toast's
 * text and shows the toast.
 */
package com.melnetor.util;

import android.content.Context;
import android.widget.Toast;

import java.util.WeakHashMap;

/**
 * Toast Util
 * <p>
 * helps to avoid rolling too much Toasts at a time
 */
public class ToastUtil {
	private static WeakHashMap<String, Toast> toasts = new WeakHashMap<String, Toast>();
	
	public static void show(Context cxt, String msg) {
		showFormatted(cxt, Toast.LENGTH_SHORT, "%s", msg);
	}
	
	public static void showResource(Context cxt, int resId) {
		show(cxt, cxt.getString(resId));
	}
	
	public static void showResourceWithDuration(Context cxt, int duration, int resId) {
		String msg = cxt.getString(resId);
		showFormatted(cxt, duration, "%s", msg);
	}
	
	/**
	 * The cached toast keeps the duration it was first created with; later calls only change its
	 * text.
	 */
	public static void showFormatted(Context cxt, int duration, String msg, Object... args) {
		Toast toast = toasts.get("");
		String text = String.format(msg, args);
		
		if (toast == null) {
			toast = Toast.makeText(cxt, msg, duration);
			toasts.put("", toast);
		}
		
		toast.setText(text);
		toast.show();
	}
}
