/*
 * Shows a plain message dialog whose only button, OK, just closes it.
 */
package com.cydelor.share.helper;

import android.app.Activity;
import android.app.AlertDialog;

public class AlertHelper {
	public static void show(Activity activity, String msg) {
		new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton(android.R.string.ok, null).show();
	}
}
