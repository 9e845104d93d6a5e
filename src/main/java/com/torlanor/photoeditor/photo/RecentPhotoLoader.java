package com.torlanor.photoeditor.photo;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images;

import com.melnetor.util.BitmapUtil;
import com.melnetor.util.DensityUtil;

/**
 * Finds the newest photo of a MediaStore bucket; runs on a worker thread.
 */
public class RecentPhotoLoader {
	private static final int THUMBNAIL_DP = 48;

	/**
	 * Returns null when the bucket holds no photo or MediaStore cannot be read.
	 */
	public LoadedPhoto loadRecentPhoto(Context context, ContentResolver resolver, String bucketId) {
		Cursor cursor = resolver.query(Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { Images.Media._ID, Images.Media.DATA },
				Images.Media.BUCKET_ID + "=?", new String[] { bucketId },
				Images.Media.DATE_TAKEN + " DESC, " + Images.Media._ID + " DESC");
		if (cursor == null) {
			return null;
		}
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			// Pixels for 48 dp, used for both width and height. For example, density 3 gives 144.
			int size = DensityUtil.dpToPx(context, THUMBNAIL_DP);
			return new LoadedPhoto(ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)),
					BitmapUtil.decodeFile(cursor.getString(1), size, size, true));
		} finally {
			// Once a cursor exists, it is closed on every return path, including the empty one.
			cursor.close();
		}
	}
}
