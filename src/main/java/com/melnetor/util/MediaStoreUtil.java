package com.melnetor.util;

import android.content.ContentResolver;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;

import com.ixtanex.hz.selfportrait.util.CameraStorage;

import java.io.FileOutputStream;
import java.io.IOException;

/** Where the app saves pictures and how they enter MediaStore: CameraStorage under the names that the app calls. */
public class MediaStoreUtil extends CameraStorage {
	/**
	 * Read once, when the class loads.
	 */
	public static final String SD_CARD_PATH = Environment.getExternalStorageDirectory().toString();

	/** Writes the JPEG bytes to path, then registers the file; throws when the file cannot be written. */
	public static Uri insertImage(ContentResolver resolver, String path, long dateTaken, Location loc,
			byte[] jpeg, int width, int height) throws IOException {
		// The file is written and closed before it is registered, so a write failure throws before
		// any MediaStore entry exists. The orientation is read from the same bytes.
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(jpeg);
		} finally {
			out.close();
		}
		return insertImage(path, dateTaken, ExifUtil.getOrientation(jpeg), jpeg.length, loc, resolver);
	}
}
