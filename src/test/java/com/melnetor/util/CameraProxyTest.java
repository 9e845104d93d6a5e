/*
 * Checks that a call on the camera proxy from FileNameUtil.openCameraProxy returns after release
 * instead of blocking, running the call on its own thread with a 10-second join so a hang fails
 * the test rather than stalling it.
 */
package com.melnetor.util;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraProxyTest {

	@Test
	public void aCallOnAReleasedCameraReturns() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final CameraSingleton.CameraDevice camera = FileNameUtil.openCameraProxy(activity, 0);
		camera.release();
		Thread call = new Thread(new Runnable() {
			public void run() {
				camera.setDisplayOrientation(90);
			}
		});
		call.start();
		call.join(10000);
		assertFalse(call.isAlive());
	}
}
