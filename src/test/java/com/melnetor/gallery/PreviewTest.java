/*
 * Opens GalleryActivity the way another app would, with a VIEW intent on a MediaStore content Uri.
 * It then checks the preview pager and the share, edit and delete actions. openOn looks up the
 * photo's _ID by its file path, resolves the intent through the package manager to confirm the
 * gallery matches and is exported, then starts it through GalleryTestSupport.open. The first test
 * pages to the second photo, so share, edit and delete must all act on the photo shown rather than
 * the one opened. The second test cancels a delete.
 */
package com.melnetor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.camera360.selfieplus.R;
import com.cydelor.share.module.ShareItem;
import com.melnetor.util.StreamUtil;
import com.torlanor.photoeditor.editor.EditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
	@Before
	public void setUp() throws Exception {
		GalleryTestSupport.reset();
	}

	/** Opened as another app opens a photo: a VIEW intent on its content Uri, resolved to the gallery. */
	private static GalleryActivity openOn(String path) {
		Application app = RuntimeEnvironment.getApplication();
		// The row is found by its DATA file path, and its _ID appended to the external images Uri
		// gives the content Uri another app would send.
		Cursor c = app.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[] { Media._ID }, Media.DATA + "=?", new String[] { path }, null);
		c.moveToFirst();
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, c.getLong(0)), "image/*");
		c.close();
		// MATCH_DEFAULT_ONLY limits resolution to activities in the DEFAULT category, the ones an
		// implicit startActivity can reach.
		ActivityInfo gallery = app.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
		assertEquals(GalleryActivity.class.getName(), gallery.name);
		assertTrue(gallery.exported);
		// The class name is set so that Robolectric can build the activity directly from the
		// intent.
		return GalleryTestSupport.open(view.setClassName(gallery.packageName, gallery.name));
	}

	@Test
	public void previewPagesTheAlbumEditsAndSharesThePhotoShownAndDeletesItAfterConfirmation() throws Exception {
		String first = GalleryTestSupport.photo("DCIM/Camera", 1, 102, Color.RED);
		String second = GalleryTestSupport.photo("DCIM/Camera", 1, 100, Color.GREEN);
		GalleryActivity a = openOn(first);
		ViewPager pager = (ViewPager) a.findViewById(R.id.photopreview_view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		// Opened on first, the pager starts at item 0; moving to item 1 makes second the photo the
		// actions below must use.
		assertEquals(0, pager.getCurrentItem());
		pager.setCurrentItem(1);

		// Adding the package makes the Twitter share target count as installed.
		shadowOf(a.getPackageManager()).addPackage("com.twitter.android");
		a.findViewById(R.id.photopreview_share).performClick();
		GridView targets = (GridView) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.photopreview_gridview);
		// The click position is the Twitter entry's index in ShareItem.sortedValues(), so the grid
		// is expected to follow that order; no item view is needed.
		targets.performItemClick(null, Arrays.asList(ShareItem.sortedValues()).indexOf(ShareItem.TWITTER), 0);
		Uri shared = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotNull(shared);
		// The shared stream is the content Uri of the photo on page 1, not of the photo the
		// gallery was opened on.
		assertEquals(StreamUtil.findImageUri(a, second), shared);

		a.findViewById(R.id.photopreview_edit).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(101, edit.requestCode);
		assertEquals(EditorActivity.class.getName(), edit.intent.getComponent().getClassName());
		// The editor receives a file Uri of the photo shown, not its content Uri.
		assertEquals(Uri.fromFile(new File(second)), edit.intent.getData());

		// Delete asks for confirmation first, and the dialog's positive button confirms it.
		a.findViewById(R.id.photopreview_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GalleryTestSupport.idle();
		assertFalse(new File(second).exists());
		// The bucket is queried again from the resolver, and it now holds one photo.
		assertEquals(1, GalleryUtil.queryBuckets(a.getContentResolver()).get(0).photoCount);
		// opened on a photo, the gallery closes once it is deleted
		assertTrue(a.isFinishing());
	}

	@Test
	public void cancelledDeleteKeepsThePhotoAndBackLeavesThePreview() throws Exception {
		String path = GalleryTestSupport.photo("DCIM/Camera", 1, 100, Color.RED);
		GalleryActivity a = openOn(path);
		// The dialog's negative button cancels the delete.
		a.findViewById(R.id.photopreview_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		GalleryTestSupport.idle();
		assertTrue(new File(path).exists());
		assertFalse(a.isFinishing());
		// Because the gallery was opened on a photo, back from the preview finishes the activity.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
