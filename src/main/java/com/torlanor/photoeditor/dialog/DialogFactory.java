/*
 * Builds a two-button confirm dialog whose buttons both go through one listener to the caller's
 * view click callbacks.
 */
package com.torlanor.photoeditor.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.camera360.selfieplus.R;

public class DialogFactory {

	/**
	 * A title, a message and two buttons; each button hands itself to its listener.
	 */
	public static Dialog createConfirmDialog(Activity activity, String title, String message,
			final View.OnClickListener onConfirm, final View.OnClickListener onCancel) {
		// The dialog is created first and held as final so that the shared listener can look up
		// the clicked button on it.
		final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).create();
		DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				View button = dialog.getButton(which);
				if (which == DialogInterface.BUTTON_POSITIVE) {
					onConfirm.onClick(button);
				} else {
					onCancel.onClick(button);
				}
			}
		};
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.dialog_ok), buttons);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.dialog_cancel), buttons);
		return dialog;
	}
}
