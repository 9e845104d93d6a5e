package com.melnetor.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/** Photos in Robolectric's MediaStore and the gallery started on them; AsyncTasks run in place. */
class GalleryTestSupport {
	static void reset() throws Exception {
		// the loader and the thumbnail cache are process singletons: each test's application gets its own
		GalleryUtil.instance = null;
		// The loader's instance field is private, so it is cleared through reflection.
		Field f = GalleryLoader.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		// AsyncTask background work runs on the calling thread. The results are posted to the main
		// looper, so tests still call idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** A 120x160 JPEG of one colour in album bucket (folder under the storage root), added on the given day. */
	static String photo(String folder, int bucket, int day, int color) throws Exception {
		// Returns the file path from the DATA column. The tests use this path to look the photo up
		// again.
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		// Names are p<day>.jpg, so each photo in one folder is given its own day.
		v.put(Media.DISPLAY_NAME, "p" + day + ".jpg");
		v.put(Media.MIME_TYPE, "image/jpeg");
		v.put(Media.RELATIVE_PATH, folder + "/");
		// The bucket id is passed in, so photos in the same folder must be given the same bucket.
		v.put(Media.BUCKET_ID, bucket);
		Uri uri = cr.insert(Media.EXTERNAL_CONTENT_URI, v);
		Bitmap b = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		OutputStream out = cr.openOutputStream(uri);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		v = new ContentValues();
		// The value is noon UTC of the given epoch day. For example, day 100 gives 8,683,200 s.
		// Noon keeps the local date the same in any zone less than 12 hours from UTC.
		v.put(Media.DATE_ADDED, 86400L * day + 43200);
		cr.update(uri, v, null, null);
		Cursor c = cr.query(uri, new String[] { Media.DATA }, null, null, null);
		c.moveToFirst();
		String path = c.getString(0);
		c.close();
		return path;
	}

	static GalleryActivity open(Intent start) {
		// Storage permission is granted first, so no permission prompt holds up loading.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class, start).setup().get();
		idle();
		return a;
	}

	static void idle() {
		// This also advances the clock by 200 ms, so delayed posts such as image transitions run,
		// not only those already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}
}
