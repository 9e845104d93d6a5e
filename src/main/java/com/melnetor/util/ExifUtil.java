/*
 * Reads the EXIF orientation tag of a JPEG file or byte array and maps it to a rotation in
 * degrees, giving 0 when the read fails.
 */
package com.melnetor.util;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/** The rotation, in degrees, that a JPEG's EXIF orientation asks for; 0 when it has none. */
public class ExifUtil {

	public static int getOrientation(String path) {
		try {
			return toDegrees(new ExifInterface(path));
		} catch (IOException e) {
			return 0;
		}
	}

	public static int getOrientation(byte[] jpeg) {
		try {
			return toDegrees(new ExifInterface(new ByteArrayInputStream(jpeg)));
		} catch (IOException e) {
			return 0;
		}
	}

	private static int toDegrees(ExifInterface exif) {
		// A missing tag reads as normal. Mirrored and transposed orientations also fall through to
		// 0, so their flip is never applied.
		switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		}
		return 0;
	}
}
