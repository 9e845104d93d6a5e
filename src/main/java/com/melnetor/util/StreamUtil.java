/*
 * Static helpers for streams, files, networking, packages and images. They cover an assertion
 * check, quiet close and join, writing bytes to a file, RectF to Rect, a connectivity test,
 * checking for and launching an installed app, finding a MediaStore image by path, and reading an
 * image Uri as JPEG bytes.
 */
package com.melnetor.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.InputStream;

public class StreamUtil {
	/**
	 * Throws AssertionError whether or not JVM assertions are enabled; CameraDevice relies on it.
	 */
	public static void ensure(boolean condition) {
		if (!condition) {
			throw new AssertionError();
		}
	}

	/**
	 * Null is skipped, and any Throwable from close(), Errors included, is swallowed.
	 */
	public static void closeQuietly(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (Throwable ignored) {
			}
		}
	}

	public static void joinQuietly(Thread thread) {
		if (null != thread) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Errors are printed, not thrown, so the caller cannot tell whether the file was written.
	 */
	public static void writeBytesToFile(byte[] bytes, String newFilePath) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(newFilePath);
			fos.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			StreamUtil.closeQuietly(fos);
		}
	}

	public static android.graphics.Rect toRect(RectF rect) {
		// The int casts truncate toward zero, e.g. 1.9 becomes 1 and -1.9 becomes -1.
		return new android.graphics.Rect((int) rect.left, (int) rect.top, (int)rect.right, (int)rect.bottom);
	}
	
	public static boolean isNetworkConnected(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager != null) {
				// True as soon as any network reports CONNECTED; a missing service, a null array
				// or any exception gives false.
				NetworkInfo[] info = manager.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		boolean result = false;
		PackageManager pm = context.getPackageManager();
		try {
			// Only NameNotFoundException means not installed; other exceptions propagate.
			pm.getPackageInfo(packageName, 0);
			result = true;
		} catch (PackageManager.NameNotFoundException e) {
			result = false;
		}
		return result;
	}

	public static void launchApp(Context context,String pkg, String main) {

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName(pkg, main));
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static Uri findImageUri(Activity context, String picPath) {
        Uri uri = null;
        Uri baseUri = Uri.parse("content://media/external/images/media");
        // Scans every external image row and compares the DATA path exactly. The first match's _id
        // is appended to the base media Uri; no match gives null.
        Cursor queryCur = context.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,"bucket_display_name");
        // On an empty cursor this leaves isAfterLast true, so the loop body never runs.
        queryCur.moveToFirst();
        
        while (!queryCur.isAfterLast()) {
            String path = queryCur.getString(queryCur.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
            if (picPath.equals(path)) {
                int imageId = queryCur.getInt(queryCur.getColumnIndex("_id"));
                uri = Uri.withAppendedPath(baseUri, "" + imageId);
                break;
            }
            queryCur.moveToNext();
        }
        return uri;
    }

	public static byte[] readImageBytes(Context context, Uri uri) {

		String type = context.getContentResolver().getType(uri);
		 byte[] data = null;
		
		// Any known non-JPEG type is decoded with 1024 by 1024 bounds and re-encoded as JPEG.
		// JPEG, or a type the resolver cannot report, is copied byte for byte below.
		if (type != null && !type.equalsIgnoreCase("image/jpeg")) {

			Bitmap bitmap = BitmapUtil.decodeUri(uri, context, 1024, 1024);
			LogUtil.log("ImageUtil","Image Type: " + type);
			data = BitmapUtil.compress(bitmap, Bitmap.CompressFormat.JPEG);
			return data;
		}
		final byte[] buffer = new byte[1024];
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(uri);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int len;
			// read returns -1 at end of stream. data is only set after the loop, so a failure part
			// way returns null.
			while ((len = is.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			data = out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(is);
		}
		return data;
	}

}
