package com.ixtanex.hz.selfportrait.util;

import android.content.Context;

/**
 * Whether this device can run the face engine.
 */
public class DeviceUtil {
	/** The editor keeps several screen-size images (working image, snapshot, undo steps). */
	private static final long MIN_HEAP = 32L * 1024 * 1024;

	public static boolean isSupported(Context context) {
		// maxMemory is this process's heap limit, not device RAM.
		return Runtime.getRuntime().maxMemory() >= MIN_HEAP;
	}
}
