package com.ixtanex.hz.selfportrait.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Cache of the one-key beautify levels rendered for the current image, in the app's cache
 * folder, so that choosing a level again shows it at once.
 */
public class BeautifyLoader {
	private final File dir;

	public BeautifyLoader(Context context) {
		// In the cache folder, so the system may delete the files; getLevelBitmap then returns
		// null.
		dir = new File(context.getCacheDir(), "beautify");
	}

	/** Drops the levels of the previous image. */
	public void init() {
		// Made before listing, so later saves have a folder to write into.
		dir.mkdirs();
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}

	private File levelFile(int level) {
		return new File(dir, "level_" + level);
	}

	/** The cached level, or null when it was not rendered yet. */
	public Bitmap getLevelBitmap(int level) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(levelFile(level));
			// decodeStream also gives null when the file cannot be decoded.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			AppUtils.closeQuietly(in);
		}
	}

	public void saveLevelBitmap(int level, Bitmap bitmap, Bitmap.CompressFormat format) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(levelFile(level));
			// Quality 100; PNG ignores it.
			bitmap.compress(format, 100, out);
		} catch (IOException e) {
			// A failed write removes the partial file so it is never read as a level.
			levelFile(level).delete();
		} finally {
			AppUtils.closeQuietly(out);
		}
	}
}
