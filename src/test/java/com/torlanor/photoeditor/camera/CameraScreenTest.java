/*
 * Checks camera-screen features that depend on stored or fetched state: the gallery thumbnail, the
 * first-run help, the easter egg after twelve launches, and a campaign image from a local HTTP
 * server. Each test begins with CameraTestSupport.freshInstall. tearDown clears the server
 * property and the static filter lock, so a filter unlocked in one test is absent in the next.
 * Some views fill in after setup returns, so tests poll with waitUntil, which idles the main
 * looper until the condition holds or 30 seconds pass.
 */
package com.torlanor.photoeditor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera360.selfieplus.R;
import com.melnetor.filter.FilterManager;
import com.melnetor.gallery.GalleryActivity;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.FileNameUtil;
import com.melnetor.util.HttpUtil;
import com.melnetor.util.MediaStoreUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import localserver.LocalHttpServer;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		// The server property is set by one test only and is cleared so that other tests do not
		// read it.
		System.clearProperty(HttpUtil.SERVER_PROPERTY);
		// the unlocked filter is forgotten, as on a fresh install
		ReflectionHelpers.setStaticField(FilterManager.class, "princessHidden", false);
		ReflectionHelpers.setStaticField(FilterManager.class, "lockedGroup", null);
	}

	/**
	 * Waits until the view holds a BitmapDrawable, that is, until a decoded image has been set on
	 * it.
	 */
	private static void waitForImage(final ImageView view) {
		CameraTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return view.getDrawable() instanceof BitmapDrawable;
			}
		});
	}

	@Test
	public void theGalleryButtonShowsTheLastPhotoAndOpensTheGallery() throws Exception {
		CameraTestSupport.freshInstall();
		long now = System.currentTimeMillis();
		// A 40 by 30 photo is stored first, so the camera has a last photo to show in the
		// thumbnail.
		MediaStoreUtil.ensureCameraDir();
		MediaStoreUtil.insertImage(context.getContentResolver(), FileNameUtil.buildImagePath(now), now, null,
				BitmapUtil.compress(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.JPEG), 40, 30);
		CameraActivity camera = CameraTestSupport.start(new Intent()).get();
		ImageView thumb = (ImageView) camera.findViewById(R.id.ctphoto);
		waitForImage(thumb);
		thumb.performClick();
		assertEquals(GalleryActivity.class.getName(),
				shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theHelpShowsOnTheFirstRunOnly() {
		CameraTestSupport.freshInstall();
		CameraActivity camera = CameraTestSupport.start(new Intent()).get();
		View help = camera.findViewById(R.id.load_help_view);
		assertEquals(View.VISIBLE, help.getVisibility());
		// The first tap moves the help on to the horizontal guide hint, and the second tap hides
		// it.
		help.performClick();
		assertEquals(camera.getString(R.string.help_guide_hint_horizontal),
				((TextView) help.findViewById(R.id.help_txt)).getText().toString());
		help.performClick();
		assertEquals(View.GONE, help.getVisibility());

		// A second start on the same stored preferences keeps the help hidden.
		camera = CameraTestSupport.start(new Intent()).get();
		assertEquals(View.GONE, camera.findViewById(R.id.load_help_view).getVisibility());
	}

	@Test
	public void theEasterEggShowsOnceAfterTwelveLaunchesAndUnlocksAFilter() {
		CameraTestSupport.freshInstall();
		// The stored count of 11 with a launch time of now makes this start the twelfth launch.
		context.getSharedPreferences("isFilterUnlocked", 0).edit()
				.putLong("lastFilterLaunchTime", System.currentTimeMillis()).putInt("launchFilterCount", 11).commit();
		CameraActivity camera = CameraTestSupport.start(new Intent()).get();
		assertEquals(View.VISIBLE, camera.findViewById(R.id.easter_egg_view).getVisibility());
		camera.findViewById(R.id.eggImage).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_get_it).performClick();
		// After the unlock, the Princess filter heads the preview panel's list.
		assertEquals("Princess", camera.previewPanel.filterList.get(0).getName());

		// A further start keeps the egg hidden, since it shows only once.
		camera = CameraTestSupport.start(new Intent()).get();
		assertEquals(View.GONE, camera.findViewById(R.id.easter_egg_view).getVisibility());
	}

	@Test
	public void theCampaignImageFromTheServerShowsOnTheCamera() throws Exception {
		CameraTestSupport.freshInstall();
		// The server serves files from the temporary folder, so the config and image written below
		// are its responses.
		LocalHttpServer server = new LocalHttpServer(folder.getRoot());
		System.setProperty(HttpUtil.SERVER_PROPERTY, server.url());
		try {
			File config = new File(folder.getRoot(), "app/config");
			config.getParentFile().mkdirs();
			// The start and end dates put the campaign window around the present, so the campaign
			// is active when the test runs.
			Files.write(config.toPath(), ("{\"rc\":0,\"screen\":[{\"code\":1,\"title\":\"50%25+off\",\"imgurl\":\"" + server.url()
					+ "/spring.png\",\"star_date\":\"2000-1-1\",\"end_date\":\"2100-1-1\"}]}").getBytes("UTF-8"));
			Files.write(new File(folder.getRoot(), "spring.png").toPath(),
					BitmapUtil.compress(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG));
			// the first launch of the day fetches the campaign (its title has a per cent sign), the next one reads it back and shows it
			CameraTestSupport.start(new Intent());
			// The download is complete from the test's view once a file named openScreenFile plus
			// the image name appears in app storage.
			CameraTestSupport.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return context.getFileStreamPath("openScreenFilespring.png").exists();
				}
			});
			// A short pause gives the first start's work time to finish after the file appears,
			// before the second start reads it.
			Thread.sleep(200);
			CameraActivity camera = CameraTestSupport.start(new Intent()).get();
			// The 20-pixel width matches the served PNG, so the image shown is the downloaded one.
			Bitmap shown = ((BitmapDrawable) ((ImageView) camera.findViewById(R.id.test_open_screen_image)).getDrawable()).getBitmap();
			assertEquals(20, shown.getWidth());
		} finally {
			// Stopped in finally, so a failed assertion does not leave the server running.
			server.stop();
		}
	}
}
