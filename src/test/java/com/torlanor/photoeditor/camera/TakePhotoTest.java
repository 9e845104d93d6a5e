/*
 * Checks three ways the camera screen shoots: the shutter button, the volume-up key on release,
 * and a tap on the preview once touch capture is on. Each shot must end with PreEditorActivity
 * started on a non-empty picture file. setUp gives every test a fresh camera and controller.
 * opensInReview delivers the picture, checks the review intent and reopens the camera, so the next
 * shot in the same test starts from a resumed screen.
 */
package com.torlanor.photoeditor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.camera360.selfieplus.R;
import com.torlanor.photoeditor.editor.PreEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoTest {
	private ActivityController<CameraActivity> controller;
	private CameraActivity activity;

	@Before
	public void setUp() {
		CameraTestSupport.freshInstall();
		controller = CameraTestSupport.start(new Intent());
		activity = controller.get();
	}

	/** The shot opens in the review, which is given the file of the picture. */
	private void opensInReview(int color) {
		// A picture must already have been requested before one is delivered.
		assertTrue(CameraTestSupport.pictureRequested());
		CameraTestSupport.deliverPicture(color);
		Intent review = shadowOf(activity).getNextStartedActivity();
		assertEquals(PreEditorActivity.class.getName(), review.getComponent().getClassName());
		// The review intent's data is a file URI, and that file must hold bytes.
		assertTrue(new File(review.getData().getPath()).length() > 0);
		CameraTestSupport.reopen(controller);
	}

	@Test
	public void livePreviewThenShutterVolumeKeyAndTapTakeAPhotoThatOpensInTheReview() {
		// The frame is sized as an NV21 buffer at 1.5 bytes a pixel. assertSame proves the filter
		// view keeps the callback's own array rather than a copy.
		byte[] frame = new byte[activity.previewWidth * activity.previewHeight * 3 / 2];
		shadowOf(CameraTestSupport.camera()).invokePreviewCallback(frame);
		assertSame(frame, activity.filterView.getFrameBytes());

		activity.findViewById(R.id.takePic).performClick();
		opensInReview(Color.RED);

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// Key down alone requests nothing; the shot is taken on key up.
		assertFalse(CameraTestSupport.pictureRequested());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		opensInReview(Color.GREEN);

		// a tap shoots only once touch capture is turned on in the more menu
		CameraTestSupport.tap(activity.findViewById(R.id.touch_controller));
		// Before touch capture is turned on, a tap requests no picture.
		assertFalse(CameraTestSupport.pictureRequested());
		((ViewGroup) activity.findViewById(R.id.bottom_more_list)).getChildAt(0).performClick();
		CameraTestSupport.tap(activity.findViewById(R.id.touch_controller));
		opensInReview(Color.BLUE);
	}
}
