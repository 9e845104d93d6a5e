/*
 * Checks the image file name that FileNameUtil.buildImagePath builds. It also checks that
 * MediaStoreUtil.insertImage writes the JPEG bytes to that path and adds a MediaStore row whose
 * name, date taken and stream match them.
 */
package com.melnetor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class SavePictureTest {

	@Test
	public void fileNameIsBuiltFromTheDate() {
		// The calendar is built in the default time zone, and the expected name 20240305_140709
		// uses the same local fields, so the test does not depend on the zone.
		long date = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 7, 9).getTimeInMillis();
		assertEquals(MediaStoreUtil.cameraDir + "/IMG_20240305_140709.jpg", FileNameUtil.buildImagePath(date));
		// a second picture within the same second gets a counter
		assertEquals(MediaStoreUtil.cameraDir + "/IMG_20240305_140709_1.jpg", FileNameUtil.buildImagePath(date + 500));
	}

	@Test
	public void savedPictureLandsOnDiskAndInMediaStore() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		byte[] jpeg = BitmapUtil.compress(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.JPEG);
		long date = System.currentTimeMillis();
		String path = FileNameUtil.buildImagePath(date);
		// The camera folder is created first, since the built path lies inside it.
		MediaStoreUtil.ensureCameraDir();
		Uri uri = MediaStoreUtil.insertImage(resolver, path, date, null, jpeg, 4, 3);

		// The file on disk, and later the stream opened through the returned uri, must both equal
		// the compressed bytes.
		assertArrayEquals(jpeg, Files.readAllBytes(new File(path).toPath()));
		Cursor row = resolver.query(uri, new String[] { MediaStore.Images.ImageColumns.DISPLAY_NAME,
				MediaStore.Images.ImageColumns.DATE_TAKEN }, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals(new File(path).getName(), row.getString(0));
		assertEquals(date, row.getLong(1));
		row.close();
		byte[] stored = new byte[jpeg.length];
		// readFully throws if the stream ends before jpeg.length bytes, so a short copy cannot
		// pass.
		new DataInputStream(resolver.openInputStream(uri)).readFully(stored);
		assertArrayEquals(jpeg, stored);
	}
}
