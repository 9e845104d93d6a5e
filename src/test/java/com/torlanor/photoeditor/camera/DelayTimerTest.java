/*
 * Checks the camera's delay timer in two ways. Through the activity, each press of the second
 * button in the more list advances the delay, so the first three countdowns start at 3, 5 and 10.
 * Pressing back during a countdown hides it without requesting a picture. Two further presses
 * leave a setting under which the shutter does end in a picture request and the review screen. A
 * second test drives DelayCaptureController directly with a callback that records its events.
 */
package com.torlanor.photoeditor.camera;

import static com.torlanor.photoeditor.camera.CameraTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.camera360.selfieplus.R;
import com.torlanor.photoeditor.editor.PreEditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DelayTimerTest {

	@Test
	public void theTimerCountsDownThenShootsAndCancellingShootsNothing() {
		CameraTestSupport.freshInstall();
		final CameraActivity a = CameraTestSupport.start(new Intent()).get();
		View delayButton = ((ViewGroup) a.findViewById(R.id.bottom_more_list)).getChildAt(1);
		final TextView count = (TextView) a.findViewById(R.id.delay_time);
		// The button is pressed once more on each pass, so the count shown first is 3, then 5,
		// then 10. The wait ends only when delay_time shows that full starting number.
		for (final int seconds : new int[] { 3, 5, 10 }) {
			delayButton.performClick();
			click(a, R.id.takePic);
			CameraTestSupport.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return count.getText().toString().equals("" + seconds);
				}
			});
			a.onBackPressed();
			// The main looper is drained so that the cancellation's hiding of the countdown has
			// run before the visibility check.
			ShadowLooper.idleMainLooper();
			assertEquals(View.GONE, a.findViewById(R.id.rl_delaytime_root).getVisibility());
		}
		// None of the three cancelled countdowns requested a picture.
		assertFalse(CameraTestSupport.pictureRequested());

		delayButton.performClick();
		delayButton.performClick();
		click(a, R.id.takePic);
		CameraTestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return CameraTestSupport.pictureRequested();
			}
		});
		CameraTestSupport.deliverPicture(Color.RED);
		assertEquals(PreEditorActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCancelledCountdownNeverTriggers() throws Exception {
		// Each tick adds its remaining count, and a trigger adds -1, so finding -1 means the
		// capture fired.
		final List<Integer> events = new ArrayList<Integer>();
		DelayCaptureController timer = new DelayCaptureController(new DelayCaptureController.CaptureCallback() {
			public void onCaptureStart() {}
			public void onCountdownTick(int remaining) { events.add(remaining); }
			public boolean canPlaySound() { return false; }
			public boolean canCapture() { return true; }
			public void onCaptureTriggered() { events.add(-1); }
			public void onCancelled() {}
		});
		timer.setCountdown(3);
		timer.startDelayCapture();
		// Sleeps 100 ms so the countdown is under way before it is cancelled.
		Thread.sleep(100);
		timer.cancelDelayCapture();
		// Any trigger posted to the main thread would run here, before the assertions.
		ShadowLooper.idleMainLooper();
		assertFalse(events.contains(-1));
		assertFalse(timer.isCapturing());
	}
}
