/*
 * Tests ShareHelper2, which turns a platform code into a started intent carrying a shared file's
 * content URI. setUp writes a 4 by 4 PNG into the cache directory. share returns the next activity
 * the helper started, or null when it started none. An app counts as installed only once its
 * package is added to the package manager.
 */
package com.cydelor.share.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.cydelor.share.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareToPlatformTest {
	private Activity activity;
	private ShadowActivity shadow;
	private final Uri uri = Uri.parse("content://media/external/images/media/7");
	private String path;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadow = shadowOf(activity);
		path = new File(activity.getCacheDir(), "a.png").getPath();
		FileOutputStream out = new FileOutputStream(path);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private Intent share(int platform) {
		ShareHelper2.getInstance(activity, path, uri).share(platform);
		// Null here means the helper started nothing.
		return shadow.getNextStartedActivity();
	}

	@Test
	public void sendsThePlatformsIntentWithTheFile() {
		for (String pkg : new String[] { "com.twitter.android", "com.instagram.android", "com.facebook.katana" }) {
			shadowOf(activity.getPackageManager()).addPackage(pkg);
		}
		// Each platform code's intent names the app's package and carries the content URI as
		// EXTRA_STREAM.
		Intent twitter = share(65545);
		assertEquals("com.twitter.android", twitter.getPackage());
		assertEquals(uri, twitter.getParcelableExtra(Intent.EXTRA_STREAM));
		Intent instagram = share(65554);
		assertEquals("com.instagram.android", instagram.getPackage());
		assertEquals("image/*", instagram.getType());
		Intent facebook = share(65544);
		assertEquals("com.facebook.katana", facebook.getPackage());
		assertEquals("content", ((Uri) facebook.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
		// This code opens a chooser, with the send intent inside it as EXTRA_INTENT.
		Intent chooser = share(65552);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(uri, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void missingAppShowsItsNotInstalledAlert() {
		// Instagram's package is not added in this test, so nothing starts and an alert with its
		// not-installed message shows instead.
		assertNull(share(65554));
		assertEquals(activity.getString(R.string.instagram_notinstall_alert),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void imageShareAfterVideoShareKeepsNoVideoType() {
		ShareHelper2.getInstanceWithType(activity, path, uri, "video/mp4").share(65552);
		assertEquals("video/*", ((Intent) shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		Intent chooser = share(65552);
		assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
	}

	@Test
	public void nothingIsSharedOffline() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
		// Marking every network disconnected leaves the helper offline, so it starts nothing.
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		assertNull(share(65552));
	}
}
