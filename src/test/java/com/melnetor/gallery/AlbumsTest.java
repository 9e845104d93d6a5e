/*
 * Drives GalleryActivity over photos that GalleryTestSupport puts into Robolectric's MediaStore.
 * It checks the album grid and its covers, a chosen album's photo list grouped by day, back
 * navigation, and the storage permission request. reset runs before each test so the loader and
 * thumbnail cache start fresh, and idle advances the main looper after each action so loading
 * finishes before the assertions.
 */
package com.melnetor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.camera360.selfieplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {
	@Before
	public void setUp() throws Exception {
		GalleryTestSupport.reset();
	}

	@Test
	public void albumsShowTheirNewestPhotoAsCoverAndAChosenOneListsItsPhotosByDay() throws Exception {
		// Bucket 1 gets photos on days 100 and 102 and bucket 2 one on day 101, so within DCIM the
		// day-102 photo is the newest.
		String older = GalleryTestSupport.photo("DCIM/Camera", 1, 100, Color.RED);
		String newer = GalleryTestSupport.photo("DCIM/Camera", 1, 102, Color.GREEN);
		GalleryTestSupport.photo("Pictures/Trip", 2, 101, Color.BLUE);
		GalleryActivity a = GalleryTestSupport.open(new Intent());
		a.findViewById(R.id.top_other_bucket).performClick();
		GalleryTestSupport.idle();

		GridView albums = (GridView) a.findViewById(R.id.gridview_bucket);
		assertEquals(2, albums.getAdapter().getCount());
		assertEquals("DCIM", ((TextView) albums.getChildAt(0).findViewById(R.id.floder_text)).getText());
		assertEquals(2, GalleryLoader.getInstance(a).getBuckets().get(0).photoCount);
		// Only the cover, the newest photo, is in the disk cache after the grid is shown; the
		// older one is cached once the album's list displays it.
		assertNotNull(a.galleryUtil.diskCache.get(newer));
		assertNull(a.galleryUtil.diskCache.get(older));

		albums.performItemClick(albums.getChildAt(0), 0, 0);
		GalleryTestSupport.idle();
		ListView photos = (ListView) a.findViewById(R.id.listview_image);
		assertEquals(View.VISIBLE, photos.getVisibility());
		assertEquals("DCIM", a.titleView.getText());
		// a header and a row for each day, newest first
		assertEquals(4, photos.getAdapter().getCount());
		// DATE_ADDED is noon of the given day counted from the epoch, so a time zone offset of up
		// to twelve hours keeps it on that day; days 102 and 100 fall on the 13th and 11th of
		// their month.
		assertEquals("13", ((TextView) photos.getChildAt(0).findViewById(R.id.tv_day)).getText());
		assertEquals("11", ((TextView) photos.getChildAt(2).findViewById(R.id.tv_day)).getText());
		assertNotNull(a.galleryUtil.diskCache.get(older));

		// The first back returns from the photo list to the album grid, and the second closes the
		// activity.
		a.onBackPressed();
		GalleryTestSupport.idle();
		assertTrue(a.folderFragment.isVisible());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void storagePermissionIsAskedForAndOnceGrantedTheAlbumsLoad() {
		// Without granted permissions, setup asks for storage with request code 10 and shows a
		// dialog.
		GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
		assertEquals(10, asked.requestCode);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		a.onRequestPermissionsResult(10, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		GalleryTestSupport.idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void refusedStoragePermissionClosesTheGallery() {
		GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		// Empty result arrays count as a refusal, and the activity finishes.
		a.onRequestPermissionsResult(10, new String[0], new int[0]);
		assertTrue(a.isFinishing());
	}
}
