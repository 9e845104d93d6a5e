/*
 * Decodes images from a file path, a content Uri or a stream into bitmaps scaled down for display
 * and turned upright. It also turns bitmaps back into bytes or into masked brush textures. Every
 * decode path funnels into decodeStream, which buffers the bytes once and reuses them for the size
 * probe, the decode and the EXIF read.
 */
package com.melnetor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decoding scales down by powers of two while the image stays at least maxWidth by maxHeight, and
 * turns it upright by its EXIF orientation unless asked not to. Failures give null.
 */
public class BitmapUtil {

	public static Bitmap decodeFile(String path, int maxWidth, int maxHeight, boolean upright) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				return decodeStream(in, maxWidth, maxHeight, upright);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public static Bitmap decodeUri(Uri uri, Context context, int maxWidth, int maxHeight) {
		try {
			// Any failure gives null rather than an exception, including a stream that cannot be
			// opened.
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				return decodeStream(in, maxWidth, maxHeight, true);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static Bitmap decodeStream(InputStream in, int maxWidth, int maxHeight, boolean upright) {
		// The whole stream is buffered because the same bytes are read three times: once for the
		// bounds, once for the decode and once for the EXIF orientation.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			return null;
		}
		byte[] data = out.toByteArray();
		Rect bounds = decodeBounds(data);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 1;
		// Doubles the sample size while the next halving still leaves both sides at or above the
		// maximum. For example, 4000x3000 with a maximum of 1000x700 stops at 4 and decodes
		// 1000x750. The bounds are those of the stored image before any EXIF turn.
		while (bounds.right / (opts.inSampleSize * 2) >= maxWidth && bounds.bottom / (opts.inSampleSize * 2) >= maxHeight) {
			opts.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		if (upright && bitmap != null) {
			bitmap = rotate(bitmap, ExifUtil.getOrientation(data));
		}
		return bitmap;
	}

	/** The image's size as a Rect at 0,0, read without decoding the pixels. */
	public static Rect decodeBounds(byte[] data) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		return new Rect(0, 0, opts.outWidth, opts.outHeight);
	}

	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		// Any multiple of 360, including 0 and negative ones, returns the same instance rather
		// than a copy.
		if (degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, 95, out);
		return out.toByteArray();
	}

	/** A brush texture made from src, kept only where the mask (stretched over it) is opaque. */
	public static Bitmap createThumb(Bitmap src, Bitmap mask) {
		Bitmap thumb = src.copy(Bitmap.Config.ARGB_8888, true);
		if (mask != null) {
			Paint paint = new Paint();
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			// DST_IN keeps thumb pixels only as far as the mask is opaque, and the null source
			// rect stretches the whole mask over the thumb.
			new Canvas(thumb).drawBitmap(mask, null, new Rect(0, 0, thumb.getWidth(), thumb.getHeight()), paint);
		}
		return thumb;
	}
}
