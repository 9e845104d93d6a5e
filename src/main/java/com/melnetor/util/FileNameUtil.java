/*
 * Camera helpers: orientation arithmetic for the preview, the device and JPEG rotation; opening
 * the camera through CameraSingleton; and building timestamped image paths that stay distinct
 * within one second.
 */
package com.melnetor.util;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.melnetor.util.CameraSingleton.CameraDevice;

import java.text.SimpleDateFormat;

public class FileNameUtil {

	/**
	 * Works out the preview rotation from the sensor mount angle and the screen rotation. Front
	 * camera, orientation 270 with degrees 90: (270+90)%360 = 0, and the mirror step gives
	 * (360-0)%360 = 0. Back camera, orientation 90 with degrees 0: 90.
	 */
	public static int getDisplayOrientation(int degrees, int cameraId) {
	    android.hardware.Camera.CameraInfo info =
	            new android.hardware.Camera.CameraInfo();
	    android.hardware.Camera.getCameraInfo(cameraId, info);
	    int result;
	    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	        result = (info.orientation + degrees) % 360;
	        result = (360 - result) % 360;  // compensate the mirror
	    } else {  // back-facing
	        result = (info.orientation - degrees + 360) % 360;
	    }
	    return result;
	}

	/**
	 * Maps Surface rotation constants to degrees; ROTATION_0, or any other value, gives 0.
	 */
	public static int getScreenRotation(Activity context) {

		int orientation =0;
		Display display = context.getWindowManager().getDefaultDisplay();
		switch (display.getRotation()) {
		case Surface.ROTATION_90:
			orientation = 90;
			break;
		case Surface.ROTATION_180:
			orientation = 180;
			break;
		case Surface.ROTATION_270:
			orientation = 270;
			break;
		}
		return orientation;
	}

	/**
	 * Snaps to a multiple of 90 with hysteresis: it only moves away from the last value once at
	 * least 50 degrees off. With history 0, an input of 40 keeps 0, while 60 gives (60+45)/90*90 =
	 * 90.
	 */
	public static int roundOrientation(int orientation, int orientationHistory) {
		boolean changeOrientation = false;
		if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
			changeOrientation = true;
		} else {
			int dist = Math.abs(orientation - orientationHistory);
			// Measures the shorter way round the circle, e.g. 350 against 0 gives 10, not 350.
			dist = Math.min(dist, 360 - dist);
			changeOrientation = (dist >= 50);
		}

		if (changeOrientation) {
			// The % 360 wraps near-full turns, e.g. 330 gives 375/90*90 = 360, which becomes 0.
			return ((orientation + 45) / 90 * 90) % 360;
		}
		return orientationHistory;
	}

	/**
	 * Rotation to record for the JPEG; an unknown device orientation yields 0. Back camera,
	 * orientation 90, device 90: (90+90)%360 = 180.
	 */
	public static int getJpegOrientation(int cameraId, int orientation) {
		int result = 0;
		if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
			android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(cameraId, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				result = (info.orientation - orientation + 360) % 360;
			} else { // back-facing camera
				result = (info.orientation + orientation) % 360;
			}
		}
		return result;
	}

	public static CameraDevice openCameraProxy(Activity activity, int currentCameraId)
			throws CameraDisabledException, CameraHardwareException, AssertionError {
		int count = Camera.getNumberOfCameras();
		// With fewer than two cameras the requested id is forced to 0.
		if (count < 2) {
			currentCameraId = 0;
		}
		try {
			return CameraSingleton.getInstance().openCamera(currentCameraId);
		} catch (CameraHardwareException e) {
			// On "eng" builds the failure becomes an unchecked exception; on other builds the
			// checked one is passed on.
			if ("eng".equals(Build.TYPE)) {
				throw new RuntimeException("openCamera failed", e);
			} else {
				throw e;
			}
		}
	}

	private static TimestampFormatter formatter;

	public static String buildImagePath(long dateTaken) {
		if (formatter == null) {
			formatter = new TimestampFormatter("'IMG'_yyyyMMdd_HHmmss");
		}
		// Locked because TimestampFormatter keeps counter state and uses SimpleDateFormat.
		synchronized (formatter) {
			return MediaStoreUtil.cameraDir + "/" + formatter.format(dateTaken) + ".jpg";
		}

	}

	/**
	 * Formats capture times into names and adds a counter for shots taken in the same second.
	 */
	private static class TimestampFormatter {
		private SimpleDateFormat dateFormat;
		private long lastTimeMillis;
		// counts images taken within the same second, appended as a suffix
		private int sameSecondCount;

		public TimestampFormatter(String format) {
			dateFormat = new SimpleDateFormat(format);
		}

		public String format(long dateTaken) {
			java.util.Date date = new java.util.Date(dateTaken);
			String result = dateFormat.format(date);

			// try to detect if two iamges were taken in the same second, if so
			// increment the counter otherwise reset the counts
			if ((dateTaken / 1000) == (lastTimeMillis / 1000)) {
				// Three shots in one second give IMG_x, IMG_x_1, IMG_x_2. lastTimeMillis keeps the
				// first shot's time, so only the second is compared.
				result += "_" + (++sameSecondCount);
			} else {
				lastTimeMillis = dateTaken;
				sameSecondCount = 0;
			}
			return result;
		}
	}
}
