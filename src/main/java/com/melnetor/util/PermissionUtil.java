package com.melnetor.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * has*: whether a permission is granted. check*: the same, and when it is not, ask for it with the
 * request code that the screens' onRequestPermissionsResult handle (camera 1, audio 2, storage 10).
 */
public class PermissionUtil {

	public static boolean hasCameraPermission(Context context) {
		return has(context, Manifest.permission.CAMERA);
	}

	/**
	 * Storage counts as granted on WRITE_EXTERNAL_STORAGE alone.
	 */
	public static boolean hasStoragePermission(Context context) {
		return has(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * Code 1 must match the camera case in the screens' onRequestPermissionsResult.
	 */
	public static boolean checkCameraPermission(Activity activity) {
		return check(activity, Manifest.permission.CAMERA, 1);
	}

	public static boolean checkAudioPermission(Activity activity) {
		return check(activity, Manifest.permission.RECORD_AUDIO, 2);
	}

	public static boolean checkStoragePermission(Activity activity) {
		return check(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 10);
	}

	private static boolean has(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * True only when already granted. Otherwise it sends the request and returns false at once,
	 * and the user's answer arrives later in onRequestPermissionsResult under requestCode.
	 */
	private static boolean check(Activity activity, String permission, int requestCode) {
		if (has(activity, permission)) {
			return true;
		}
		ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
		return false;
	}
}
