// Stand-in for com.edmodo.cropper's CropUtil (the cropper library that the registry serves has no such class):
// a(jpeg, rect) crops a JPEG to rect, given in the upright picture (its EXIF rotation applied), and returns the
// crop as an upright JPEG.
package com.edmodo.cropper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CropUtil {
	public byte[] a(byte[] jpeg, Rect rect) {
		Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		int degrees = rotation(jpeg);
		if (degrees != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
		}
		Rect crop = new Rect(rect);
		if (!crop.intersect(0, 0, picture.getWidth(), picture.getHeight())) {
			return jpeg;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(picture, crop.left, crop.top, crop.width(), crop.height())
				.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	private static int rotation(byte[] jpeg) {
		try {
			switch (new ExifInterface(new ByteArrayInputStream(jpeg)).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
