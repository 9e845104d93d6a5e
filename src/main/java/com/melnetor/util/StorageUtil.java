package com.melnetor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class StorageUtil {

	/** Whether files can be written at the path: its nearest existing folder is writable and has room. */
	public static boolean isAvailable(String path) {
		File dir = new File(path);
		// Walks up to the nearest folder that exists, because the target may not be created yet. A
		// path with no existing ancestor ends at null and gives false.
		while (dir != null && !dir.exists()) {
			dir = dir.getParentFile();
		}
		return dir != null && dir.canWrite() && dir.getUsableSpace() > 0;
	}

	/** The file path behind a file: or MediaStore Uri, or null. */
	public static String getPathFromUri(Context context, Uri uri) {
		// A file: Uri needs no query. Any other Uri is looked up through the DATA column, and a
		// query error gives null.
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			LogUtil.logException("StorageUtil", "", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
