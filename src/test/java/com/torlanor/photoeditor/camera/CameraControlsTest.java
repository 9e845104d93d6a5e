/*
 * Runs one long session on the camera screen of a device with a front and a back camera. It checks
 * flash, camera switching, slide and fling gestures on the preview, the filter list, the random
 * pick, beauty level, blur and vignette. Each step reads its result from the FilterView, the
 * preview panel's filter list, the camera parameters or the camera settings. Later steps start
 * from the filter and flash state that earlier ones left.
 */
package com.torlanor.photoeditor.camera;

import static com.torlanor.photoeditor.camera.CameraTestSupport.click;
import static com.torlanor.photoeditor.camera.CameraTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.camera360.selfieplus.R;
import com.melnetor.filter.FilterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest {

	@Test
	public void flashSwitchSlideSwipeFilterListRandomBeautyBlurAndVignette() {
		CameraTestSupport.freshInstall();
		CameraActivity a = CameraTestSupport.start(new Intent()).get();
		FilterView filterView = a.filterView;

		// the front camera comes first; the flash chosen there lights the back camera's shots
		assertEquals(1, a.cameraId);
		click(a, R.id.camera_btn_flash);
		click(a, R.id.camera_btn_switch);
		// Switching reopens the camera on its open thread, so the test waits before reading the
		// new camera's parameters.
		CameraTestSupport.waitOpened(a);
		assertEquals(0, a.cameraId);
		assertEquals("on", CameraTestSupport.camera().getParameters().getFlashMode());
		click(a, R.id.camera_btn_flash);
		assertEquals("off", CameraTestSupport.camera().getParameters().getFlashMode());

		// an upward slide brightens, a fling to the left takes the next filter
		View touch = a.findViewById(R.id.touch_controller);
		long t = SystemClock.uptimeMillis();
		// The slide moves from y 800 to y 400, which is 400 pixels up in 30 ms, and brightness
		// must end at 0.7.
		touch(touch, MotionEvent.ACTION_DOWN, 200, 800, t);
		touch(touch, MotionEvent.ACTION_MOVE, 200, 600, t + 10);
		touch(touch, MotionEvent.ACTION_MOVE, 200, 400, t + 20);
		touch(touch, MotionEvent.ACTION_UP, 200, 400, t + 30);
		assertEquals(0.7f, filterView.getBrightness(), 1e-4);
		int count = a.previewPanel.filterList.size();
		int index = a.previewPanel.indexOfFilter(filterView.getFilter());
		// The fling runs from x 600 to x 100, 500 pixels left in 20 ms. With wrap-around, a fling
		// on the last filter (index count-1) gives index 0.
		touch(touch, MotionEvent.ACTION_DOWN, 600, 500, t + 100);
		touch(touch, MotionEvent.ACTION_MOVE, 400, 500, t + 110);
		touch(touch, MotionEvent.ACTION_UP, 100, 500, t + 120);
		assertEquals((index + 1) % count, a.previewPanel.indexOfFilter(filterView.getFilter()));

		click(a, R.id.ctfilter);
		assertEquals(View.VISIBLE, a.findViewById(R.id.camera_filter_panel).getVisibility());
		// item lays the list out at 1000 by 200, so the holder for position 2 exists before it is
		// clicked.
		CameraTestSupport.item((RecyclerView) a.findViewById(R.id.filter_recyclerView_view), 2).performClick();
		assertEquals(2, a.previewPanel.indexOfFilter(filterView.getFilter()));
		click(a, R.id.ctfilter);
		TextView hint = (TextView) a.findViewById(R.id.filter_progress_text);
		// The hint is emptied first, so the assertion shows that the shuffle wrote the new
		// filter's name into it.
		hint.setText("");
		click(a, R.id.ctshuffle);
		assertEquals(filterView.getFilter().getName(), hint.getText().toString());

		click(a, R.id.ctpercent);
		assertEquals(View.VISIBLE, a.findViewById(R.id.beauty_level_ll).getVisibility());
		click(a, R.id.beauty_level_five);
		// The fifth beauty level sets beauty to 1.0.
		assertEquals(1.0f, filterView.getBeauty(), 1e-4);

		click(a, R.id.ctblur);
		click(a, R.id.ctvignette);
		assertEquals(1.0f, filterView.getBlur(), 1e-4);
		assertEquals(1.0f, filterView.getVignette(), 1e-4);
		assertTrue(a.cameraSettings.isBlur() && a.cameraSettings.isVignette());
		// A second blur tap turns blur off again, back to 0.0, while the vignette stays on.
		click(a, R.id.ctblur);
		assertEquals(0.0f, filterView.getBlur(), 1e-4);
	}
}
