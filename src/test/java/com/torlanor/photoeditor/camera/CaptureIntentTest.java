/*
 * Checks how the camera answers an ACTION_IMAGE_CAPTURE request from another app. With an output
 * uri it writes the picture there. With no output, or with a file of the app's own, it returns a
 * bitmap inline. Each run goes through shoot, which takes a red picture and opens the review
 * screen, and answer, which renders the review, confirms it and hands its result back to the
 * camera. The last test checks that a review cancelled for one request leaves that request's
 * output empty after a second request is answered.
 */
package com.torlanor.photoeditor.camera;

import static com.torlanor.photoeditor.camera.CameraTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.provider.MediaStore;
import android.view.View;

import com.camera360.selfieplus.R;
import com.torlanor.photoeditor.editor.PreEditorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CaptureIntentTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The camera that a request opened, after a shot; the review that the shot opened. */
	private static PreEditorActivity shoot(CameraActivity camera) {
		// The shutter click only asks for a picture. deliverPicture then runs the focus and JPEG
		// callbacks with a red frame.
		click(camera, R.id.takePic);
		CameraTestSupport.deliverPicture(Color.RED);
		final PreEditorActivity review = CameraTestSupport.next(camera, PreEditorActivity.class).get();
		// For a capture request the review hides its share button.
		assertEquals(View.GONE, review.findViewById(R.id.share_image).getVisibility());
		return review;
	}

	/** Confirms the review of a shot; the camera answers the request. */
	private static CameraActivity answer(Intent request) {
		CameraActivity camera = CameraTestSupport.start(request).get();
		final PreEditorActivity review = shoot(camera);
		// glReady runs the renderer's create, resize and draw calls at 480 by 640, as a GL thread
		// would once the surface exists.
		CameraTestSupport.glReady((GLSurfaceView) ReflectionHelpers.getField(review.filterView, "surface"));
		// Confirmation waits until the rendered frame has marked the filter view dirty.
		CameraTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return review.filterView.isDirty();
			}
		});
		// On the review screen the takePic id confirms the shot. The review does not finish at
		// once, so the test polls isFinishing.
		click(review, R.id.takePic);
		CameraTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return review.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
		// The review's result is handed to the camera through receiveResult, just as Android would
		// pass it back.
		shadowOf(camera).receiveResult(review.getIntent(), Activity.RESULT_OK, shadowOf(review).getResultIntent());

		// On the OK result the camera finishes with RESULT_OK and an intent that carries data.
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		assertNotNull(shadowOf(camera).getResultIntent().getData());
		return camera;
	}

	@Test
	public void aCaptureRequestFromAnotherAppGetsThePictureBack() {
		CameraTestSupport.freshInstall();
		File output = new File(folder.getRoot(), "requested.jpg");
		answer(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output)));
		// Decoding the output file shows that a readable image was written to the requested path.
		assertNotNull(BitmapFactory.decodeFile(output.getPath()));
	}

	@Test
	public void aRequestWithNoOutputGetsThePictureInline() {
		CameraTestSupport.freshInstall();
		CameraActivity camera = answer(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
		assertNotNull(shadowOf(camera).getResultIntent().<Bitmap>getParcelableExtra("data"));
	}

	@Test
	public void aRequestForAFileOfTheAppsOwnGetsThePictureInlineAndLeavesTheFile() throws Exception {
		CameraTestSupport.freshInstall();
		// The file lies in the app's own files directory. The camera must return the picture
		// inline and leave this file's contents unchanged.
		File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "own.txt");
		Files.write(own.toPath(), "kept".getBytes());
		CameraActivity camera = answer(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(own)));
		assertNotNull(shadowOf(camera).getResultIntent().<Bitmap>getParcelableExtra("data"));
		assertEquals("kept", new String(Files.readAllBytes(own.toPath())));
	}

	@Test
	public void aRequestCancelledInTheReviewDoesNotWriteToItsOutputLater() {
		CameraTestSupport.freshInstall();
		Uri first = Uri.parse("content://com.example.first/pictures/1");
		ByteArrayOutputStream firstOutput = new ByteArrayOutputStream();
		// Bytes written to the first uri collect here, so any late write would show as a non-zero
		// size.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(first, firstOutput);
		CameraActivity camera = CameraTestSupport.start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
				.putExtra(MediaStore.EXTRA_OUTPUT, first)).get();
		PreEditorActivity review = shoot(camera);
		// Backing out of the review cancels it, and the camera receives RESULT_CANCELED with no
		// data.
		review.onBackPressed();
		shadowOf(camera).receiveResult(review.getIntent(), Activity.RESULT_CANCELED, null);

		File output = new File(folder.getRoot(), "second.jpg");
		// Answering a second request must write only to that request's own output.
		answer(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output)));
		assertNotNull(BitmapFactory.decodeFile(output.getPath()));
		assertEquals(0, firstOutput.size());
	}
}
