/*
 * Drives the camera's collage flow from end to end under Robolectric. A locked template in the
 * strip is refused with a dialog, and a four-cell template is then filled by four shots. On the
 * collage screen a cell is tapped twice, which sends the camera back to retake it, and the
 * recomposed collage is saved and handed to ShareActivity. The camera's ActivityController is kept
 * so that the camera can be reopened after each handoff, and compose gates every step that acts on
 * the collage screen.
 */
package com.torlanor.photoeditor.camera;

import static com.torlanor.photoeditor.camera.CameraTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.camera360.selfieplus.R;
import com.cydelor.share.ui.activity.ShareActivity;
import com.torlanor.photoeditor.editor.CollageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CollageCaptureTest {

	/** The collage screen that the camera opened, once it has loaded and filtered the cells. */
	private static CollageActivity compose(CameraActivity camera) {
		// Takes the collage screen that the camera started next, as a live activity instance.
		final CollageActivity collage = CameraTestSupport.next(camera, CollageActivity.class).get();
		// The GL view is readied before the wait below. The worker field is read by reflection on
		// each poll: null, which means not started yet, keeps the wait going, and only a
		// TERMINATED thread ends it.
		CameraTestSupport.glReady((GLSurfaceView) collage.findViewById(R.id.collage_dummy_glview));
		CameraTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Thread worker = ReflectionHelpers.getField(collage, "workerThread");
				return worker != null && worker.getState() == Thread.State.TERMINATED;
			}
		});
		return collage;
	}

	@Test
	public void aPickedTemplateIsFilledRetakenComposedAndSaved() {
		CameraTestSupport.freshInstall();
		ActivityController<CameraActivity> controller = CameraTestSupport.start(new Intent());
		final CameraActivity camera = controller.get();
		click(camera, R.id.camera_btn_collage);
		RecyclerView strip = (RecyclerView) camera.findViewById(R.id.collage_recyclerView_view);
		// Pressing the collage button is what brings up the template strip.
		assertEquals(View.VISIBLE, strip.getVisibility());

		// a locked template asks to share first and is not taken
		CameraTestSupport.item(strip, 3).findViewById(R.id.collage_item_view).performClick();
		Dialog unlock = ShadowDialog.getLatestDialog();
		assertTrue(unlock.isShowing());
		assertNotNull(unlock.findViewById(R.id.dialog_btn_facebook_ll));
		// The camera still shows one cell, so the locked template at position 3 was not applied.
		assertEquals(1, camera.collageLayout.getCellCount());
		unlock.dismiss();

		// the square four-cell template: each shot is cut square and fills the next cell
		CameraTestSupport.item(strip, 2).findViewById(R.id.collage_item_view).performClick();
		assertEquals(4, camera.collageLayout.getCellCount());
		for (int i = 0; i < 4; i++) {
			// collageIndex is checked before each shutter press, so it must step 0, 1, 2, 3 with
			// one delivered picture per cell.
			assertEquals(i, camera.collageIndex);
			click(camera, R.id.takePic);
			CameraTestSupport.deliverPicture(Color.RED);
		}

		// a second tap on the top right cell asks the camera to retake it
		CollageActivity collage = compose(camera);
		View cells = collage.findViewById(R.id.collage_view);
		// The view gets real bounds and one drawn frame before any touch, so touch points map onto
		// cells. With a 2×2 grid at 300×400, the point (225, 125) lies in the right half (x > 150)
		// and the top half (y < 200), which is the top right cell.
		cells.layout(0, 0, 300, 400);
		cells.draw(new Canvas(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)));
		for (int i = 0; i < 2; i++) {
			// Each pass is one tap of 50 ms at the same point, so the second pass is the second
			// tap on an already selected cell.
			long t = SystemClock.uptimeMillis();
			CameraTestSupport.touch(cells, MotionEvent.ACTION_DOWN, 225, 125, t);
			CameraTestSupport.touch(cells, MotionEvent.ACTION_UP, 225, 125, t + 50);
		}
		assertTrue(collage.isFinishing());
		// Robolectric does not route a finished activity's result to its caller, so the collage
		// screen's result code and intent are fed to the camera by hand.
		shadowOf(camera).receiveResult(collage.getIntent(), shadowOf(collage).getResultCode(),
				shadowOf(collage).getResultIntent());
		assertTrue(camera.retaking);
		// Index 1 is the top right cell when cells count row by row from the top left.
		assertEquals(1, camera.collageIndex);
		// The camera is resumed through its controller before the retake shot.
		CameraTestSupport.reopen(controller);
		click(camera, R.id.takePic);
		CameraTestSupport.deliverPicture(Color.BLUE);

		final CollageActivity retaken = compose(camera);
		// The reopened collage screen is told that one retake happened.
		assertEquals(1, retaken.getIntent().getIntExtra("retake_times", 0));
		click(retaken, R.id.takePic);
		// Saving finishes off the main thread, so the test polls until an activity start is
		// queued.
		CameraTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(retaken).peekNextStartedActivity() != null;
			}
		});
		Intent share = shadowOf(retaken).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("shareImagePath"));
		// two rows of two square cells, and the watermark in the bottom right corner
		assertEquals(96, saved.getWidth());
		assertEquals(96, saved.getHeight());
		int watermark = 0;
		// Keeps the strongest red channel seen along row 89 between x = 70 and x = 92, near the
		// bottom right corner, and requires it above 100.
		for (int x = 70; x < 93; x++) {
			watermark = Math.max(watermark, Color.red(saved.getPixel(x, 89)));
		}
		assertTrue(watermark > 100);
	}
}
