package com.torlanor.photoeditor.camera;

import static com.torlanor.photoeditor.camera.CameraTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.provider.MediaStore;
import android.view.View;

import com.camera360.selfieplus.R;
import com.torlanor.photoeditor.editor.PreEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CaptureIntentTest {

	@Test
	public void aCaptureRequestFromAnotherAppGetsThePictureBack() {
		CameraTestSupport.freshInstall();
		File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "requested.jpg");
		CameraActivity camera = CameraTestSupport.start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
				.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output))).get();
		click(camera, R.id.takePic);
		CameraTestSupport.deliverPicture(Color.RED);

		final PreEditorActivity review = CameraTestSupport.next(camera, PreEditorActivity.class).get();
		assertEquals(View.GONE, review.findViewById(R.id.share_image).getVisibility());
		CameraTestSupport.glReady((GLSurfaceView) ReflectionHelpers.getField(review.filterView, "surface"));
		CameraTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return review.filterView.isImageLoaded();
			}
		});
		click(review, R.id.takePic);
		CameraTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return review.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
		shadowOf(camera).receiveResult(review.getIntent(), Activity.RESULT_OK, shadowOf(review).getResultIntent());

		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		assertNotNull(shadowOf(camera).getResultIntent().getData());
		assertNotNull(BitmapFactory.decodeFile(output.getPath()));
	}
}
