package com.torlanor.photoeditor.photo;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A photo of the app's folder and its thumbnail.
 */
public class LoadedPhoto {
	/**
	 * A MediaStore content uri built from the row id, not a file path.
	 */
	private final Uri uri;
	private final Bitmap bitmap;

	public LoadedPhoto(Uri uri, Bitmap bitmap) {
		this.uri = uri;
		this.bitmap = bitmap;
	}

	public Uri getUri() {
		return uri;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
