/*
 * Robolectric tests of the photo review screen, PreEditorActivity. The first test takes a red
 * picture on the camera with filter 2 and opens the review on it. It then changes the filter,
 * beauty, blur and vignette, and saves. shared() waits for the share screen that follows each save
 * and checks its image. The second test opens the review with no picture and expects it to finish
 * in onCreate.
 */
package com.torlanor.photoeditor.editor;

import static com.torlanor.photoeditor.camera.CameraTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;

import com.camera360.selfieplus.R;
import com.cydelor.share.ui.activity.ShareActivity;
import com.torlanor.photoeditor.AppConfig;
import com.torlanor.photoeditor.camera.CameraActivity;
import com.torlanor.photoeditor.camera.CameraTestSupport;
import com.melnetor.filter.FilterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PhotoReviewTest {

	/** Waits for the share screen that the review opens after its save. */
	private static Intent shared(final Activity review) {
		// Polls with peek, which leaves the intent queued, so getNextStartedActivity below takes
		// that same intent off the queue.
		CameraTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(review).peekNextStartedActivity() != null;
			}
		});
		Intent share = shadowOf(review).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The image path extra must name a file that is not empty, so the save has been written by
		// the time share starts.
		assertTrue(new File(share.getStringExtra("shareImagePath")).length() > 0);
		return share;
	}

	@Test
	public void theReviewChangesTheLookThenSavesAndOpensShare() {
		CameraTestSupport.freshInstall();
		CameraActivity camera = CameraTestSupport.start(new Intent()).get();
		camera.previewPanel.selectFilter(2, false);
		click(camera, R.id.takePic);
		CameraTestSupport.deliverPicture(Color.RED);
		// the review opens on the camera's filter, whatever the shared index says
		AppConfig.getInstance().filterIndex = 0;
		final PreEditorActivity review = CameraTestSupport.next(camera, PreEditorActivity.class).get();
		final FilterView filterView = review.filterView;
		// The FilterView's GL surface is a private field, read by reflection so the test support
		// can report it ready; the wait that follows polls isDirty.
		CameraTestSupport.glReady((android.opengl.GLSurfaceView) ReflectionHelpers.getField(filterView, "surface"));
		CameraTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return filterView.isDirty();
			}
		});
		// The shared index is back at 2, so the review wrote the camera's filter back over the 0
		// set above.
		assertEquals(2, AppConfig.getInstance().filterIndex);

		click(review, R.id.ctfilter);
		// Position 1 of the filter list is expected to be the "Magic" filter of the default
		// folder.
		CameraTestSupport.item((RecyclerView) review.findViewById(R.id.filter_recyclerView_view), 1).performClick();
		assertEquals("filters/default/Magic", filterView.getFilter().getPath());
		click(review, R.id.ctpercent);
		click(review, R.id.beauty_level_four);
		click(review, R.id.ctblur);
		click(review, R.id.ctvignette);
		assertEquals(0.75f, filterView.getBeauty(), 1e-4);
		assertEquals(1.0f, filterView.getBlur() * filterView.getVignette(), 1e-4);

		click(review, R.id.takePic);
		Intent share = shared(review);
		// back from share with nothing chosen: the top share button saves and shares again
		shadowOf(review).receiveResult(share, Activity.RESULT_OK, new Intent());
		// After the result, the top share button saves again, and shared() checks a second share
		// intent with a non-empty image.
		click(review, R.id.share_image);
		shared(review);
	}

	@Test
	public void openedOnNoPictureItClosesAtOnce() {
		// Android goes from onCreate straight to onDestroy when onCreate finishes the screen
		ActivityController<PreEditorActivity> review = Robolectric.buildActivity(PreEditorActivity.class, new Intent()).create();
		assertTrue(review.get().isFinishing());
		// The controller is still destroyed after the finish, completing the lifecycle that create
		// began.
		review.destroy();
	}
}
