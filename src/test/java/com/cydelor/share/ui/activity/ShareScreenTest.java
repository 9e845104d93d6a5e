/*
 * Starts ShareActivity with an image URI and a file path, then checks that the grid shows one cell
 * per ShareItem.sortedValues entry. It clicks the TWITTER cell and expects an intent for the
 * registered package that carries the URI as EXTRA_STREAM. Pressing home must then finish the
 * activity with RESULT_OK and a return type of 1.
 */
package com.cydelor.share.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import com.cydelor.share.R;
import com.cydelor.share.module.ShareItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {

	@Test
	public void sharesTheGivenFileAndReturnsToTheCaller() {
		Uri uri = Uri.parse("content://media/external/images/media/7");
		Intent start = new Intent().setDataAndType(uri, "image").putExtra("shareImagePath", "/sdcard/a.jpg");
		ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		// The package is registered after setup but before the click, so the click finds it
		// installed.
		shadowOf(activity.getPackageManager()).addPackage("com.twitter.android");

		GridView grid = (GridView) activity.findViewById(R.id.share_grid);
		assertEquals(ShareItem.sortedValues().length, grid.getAdapter().getCount());
		// The position is looked up in the same sorted order that the adapter count is checked
		// against, so reordering ShareItem does not break the test.
		grid.performItemClick(null, Arrays.asList(ShareItem.sortedValues()).indexOf(ShareItem.TWITTER), 0);
		Intent sent = shadow.getNextStartedActivity();
		assertEquals("com.twitter.android", sent.getPackage());
		assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));

		activity.findViewById(R.id.share_home).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The default of 0 makes an absent extra fail.
		assertEquals(1, shadow.getResultIntent().getIntExtra("shareActivityReturnType", 0));
	}
}
