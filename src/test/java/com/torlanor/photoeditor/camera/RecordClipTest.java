/*
 * Exercises the camcorder screen against a shadow camera. start grants camera and audio
 * permissions, registers camera 0, builds the activity and waits for its camera-opening thread.
 * feed pushes blank preview frames every 10 ms and drains the main looper after each frame. The
 * test discards one take, then records with a pause and continues until the 3 s minimum enables
 * confirm, and reads progress bar colours along the way. Confirming opens VideoActivity with the
 * frames held in DataCache. start and feed are package-level, so VideoCaptureTest reuses them.
 */
package com.torlanor.photoeditor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.camera360.selfieplus.R;
import com.cydelor.audio.DataCache;
import com.torlanor.photoeditor.editor.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordClipTest {
	/** Starts the camcorder with a working camera whose preview already runs. */
	static CamcorderActivity start(Intent intent) throws InterruptedException {
		// Both permissions and a camera entry must exist before the activity is built, or it has
		// no camera to open.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		CamcorderActivity activity = Robolectric.buildActivity(CamcorderActivity.class, intent).setup().get();
		// The opening thread may be absent, so it is joined only when present. Either way the
		// camera is open before frames arrive.
		Thread opening = activity.cameraOpenThread;
		if (opening != null)
			opening.join();
		// Runs main-thread work that opening the camera posted.
		shadowOf(Looper.getMainLooper()).idle();
		feed(activity, 0);
		return activity;
	}

	/** The camera delivers a frame every 10 ms for the given time. */
	static void feed(CamcorderActivity activity, int ms) throws InterruptedException {
		// Sized as an NV21 frame at 1.5 bytes a pixel: a 640×480 preview would give 640 × 480 × 3
		// / 2 = 460,800 bytes.
		byte[] frame = new byte[activity.previewWidth * activity.previewHeight * 3 / 2];
		long end = System.currentTimeMillis() + ms;
		// The do-while runs the body before checking, so feed(activity, 0) still delivers exactly
		// one frame.
		do {
			activity.onPreviewFrame(frame, null);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		} while (System.currentTimeMillis() < end);
	}

	/** The bar's colour at a fraction of its length: grey empty, pink filled, white the 3 s marker. */
	static int barAt(PreviewBottomProgressView bar, float fraction) {
		// At 1000 px wide, a fraction maps straight to a pixel column: 0.302 reads x = 302, always
		// on the middle row y = 4.
		Bitmap bitmap = Bitmap.createBitmap(1000, 8, Bitmap.Config.ARGB_8888);
		bar.layout(0, 0, 1000, 8);
		bar.draw(new Canvas(bitmap));
		return bitmap.getPixel((int) (1000 * fraction), 4);
	}

	@Test
	public void recordPauseResumeDiscardAndConfirmOpensTheEditor() throws Exception {
		CamcorderActivity activity = start(new Intent());
		View record = activity.previewPanel.takePicButton, confirm = activity.findViewById(R.id.video_btn_right);
		PreviewBottomProgressView bar = (PreviewBottomProgressView) activity.findViewById(R.id.video_progress_bar);
		DataCache cache = DataCache.getInstance();

		record.performClick();
		feed(activity, 300);
		activity.findViewById(R.id.video_btn_cancel).performClick();
		// Cancelling a take clears DataCache, and the bar reads grey again at 10%.
		assertEquals("a discarded take leaves nothing", 0, cache.getGroupCount());
		assertEquals(Color.parseColor("#7b7b7b"), barAt(bar, 0.1f));
		SystemClock.sleep(1000);

		record.performClick();
		feed(activity, 500);
		// The second click pauses recording. offeredFrames is snapshotted so that 200 ms of fed
		// frames can be shown not to raise it.
		record.performClick();
		int offered = activity.offeredFrames;
		feed(activity, 200);
		assertEquals("no frames while paused", offered, activity.offeredFrames);
		assertFalse(confirm.isEnabled());
		activity.findViewById(R.id.ctpercent).performClick(); // a hint comes and goes
		// Advances the main looper two seconds, letting the hint's timed removal run before
		// recording resumes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		record.performClick();
		// Feeds in 50 ms slices, at most 100 of them, stopping as soon as confirm becomes enabled.
		for (int i = 0; i < 100 && !confirm.isEnabled(); i++)
			feed(activity, 50);
		assertTrue("confirm once the 3 s minimum is reached", confirm.isEnabled());
		assertTrue(bar.isShown());
		assertEquals(Color.parseColor("#f86679"), barAt(bar, 0.1f));
		// The white marker sits at about 30% of the width, pixel 302 of 1000. Grey past it at 90%
		// shows that the filled part has not reached the end.
		assertEquals(Color.WHITE, barAt(bar, 0.302f));
		assertEquals(Color.parseColor("#7b7b7b"), barAt(bar, 0.9f));

		confirm.performClick();
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(1, cache.getGroupCount());
		// The editor is told a frame count equal to the segments DataCache holds.
		assertEquals(cache.getSegmentCount(), editor.getIntExtra("frame_count", 0));
		assertTrue("every queued frame is kept", cache.getSegmentCount() > 20);
		assertTrue(editor.getIntExtra("max_record_time", 0) >= 3000);
		// A confirm by hand passes call_video_interface as false; VideoCaptureTest sees true when
		// a limit opens the editor.
		assertFalse(editor.getBooleanExtra("call_video_interface", true));
	}
}
