/*
 * For a capture request with no output, set up as pending mode 2 in AppConfig with its image URIs
 * cleared, confirming in PreEditorActivity or CollageActivity must finish the screen with an
 * "inline-data" result. The result's "data" bitmap must stay under 1 MB. Setup writes a red
 * 1200×1600 JPEG to the cache directory as the source picture, and teardown sets the mode back to
 * 1. Each test readies the screen's GL surface and waits until the picture is loaded before
 * answered presses takePic.
 */
package com.torlanor.photoeditor.editor;

import static com.torlanor.photoeditor.camera.CameraTestSupport.click;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;

import com.camera360.selfieplus.R;
import com.torlanor.photoeditor.AppConfig;
import com.torlanor.photoeditor.camera.CameraTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** A capture request with no output: the screen that confirms the picture hands it back inline. */
@RunWith(RobolectricTestRunner.class)
public class InlineResultTest {
	private Uri photo;

	@Before
	public void aRequestWithNoOutput() throws Exception {
		CameraTestSupport.freshInstall();
		AppConfig.getInstance().setPendingMode(2);
		AppConfig.getInstance().clearImageUris();
		// a camera's picture, 2 MP
		Bitmap b = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
		// At 4 bytes a pixel the full picture is 1200 × 1600 × 4 = 7,680,000 bytes, so the inline
		// bitmap has to be far smaller than the source to pass the check in answered.
		b.eraseColor(Color.RED);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		photo = Uri.fromFile(f);
	}

	@After
	public void aPlainStartAgain() {
		// Mode 1 is restored after every test so later tests start as a plain launch.
		AppConfig.getInstance().setPendingMode(1);
	}

	/** Confirms the screen's picture; the inline picture has to fit a binder transaction (1 MB). */
	private static void answered(final Activity screen) {
		click(screen, R.id.takePic);
		// Confirming finishes asynchronously, so the test polls until the screen is finishing.
		CameraTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		Intent result = shadowOf(screen).getResultIntent();
		assertTrue("inline-data".equals(result.getAction()));
		Bitmap data = result.getParcelableExtra("data");
		// 1024 × 1024 = 1,048,576 bytes is the bound the bitmap's byte count must stay under.
		assertTrue(data.getByteCount() < 1024 * 1024);
	}

	@Test
	public void theReviewHandsBackASmallPicture() {
		final PreEditorActivity review = Robolectric.buildActivity(PreEditorActivity.class, new Intent().setData(photo)).setup().get();
		// The review's GLSurfaceView is reached by reflection through the filter view's surface
		// field.
		CameraTestSupport.glReady((GLSurfaceView) ReflectionHelpers.getField(review.filterView, "surface"));
		CameraTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A positive image width means the review has decoded the picture.
				return review.filterView.getImageWidth() > 0;
			}
		});
		answered(review);
	}

	@Test
	public void theCollageHandsBackASmallPicture() {
		// Builds a two-cell collage, "collage/duo", on the same photo. Every per-cell array has
		// two entries, one for each cell: strength 1, brightness 0.5, and zero or false for the
		// rest.
		Intent intent = new Intent().putExtra("collage", "collage/duo")
				.putExtra("uri", new Uri[] {photo, photo})
				.putExtra("filter", new String[] {"filters/default/Original", "filters/default/Original"})
				.putExtra("strength", new float[] {1, 1}).putExtra("blur", new float[2])
				.putExtra("vignette", new float[2]).putExtra("brightness", new float[] {0.5f, 0.5f})
				.putExtra("beauty", new float[2]).putExtra("mirror", new boolean[2])
				.putExtra("filterDegree", new int[2]);
		final CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
		CameraTestSupport.glReady((GLSurfaceView) collage.findViewById(R.id.collage_dummy_glview));
		CameraTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the collage's worker thread to exist and terminate, as compose in
				// CollageCaptureTest does.
				Thread worker = ReflectionHelpers.getField(collage, "workerThread");
				return worker != null && worker.getState() == Thread.State.TERMINATED;
			}
		});
		answered(collage);
	}
}
