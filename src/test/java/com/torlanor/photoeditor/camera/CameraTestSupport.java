package com.torlanor.photoeditor.camera;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.torlanor.photoeditor.AppConfig;
import com.melnetor.util.CameraSingleton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

/** A device with a back and a front camera; the app's screens started on it as the program starts them. */
public class CameraTestSupport {

	/** A fresh install: the settings singletons forget the preferences of an earlier test. */
	public static void freshInstall() {
		ReflectionHelpers.setField(AppConfig.getInstance(), "prefs", null);
		ReflectionHelpers.setStaticField(CameraConfig.class, "instance", null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		ShadowCamera.clearCameraInfo();
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			info.orientation = 90;
			ShadowCamera.addCameraInfo(id, info);
		}
	}

	public static ActivityController<CameraActivity> start(Intent intent) {
		ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
		waitOpened(controller.get());
		return controller;
	}

	/** Back from another screen: the camera is released and opened again. */
	public static void reopen(ActivityController<CameraActivity> controller) {
		controller.pause().resume();
		waitOpened(controller.get());
	}

	/** Lets the camera open thread finish and the screen start its preview. */
	public static void waitOpened(final CameraActivity activity) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !activity.isCameraOpening();
			}
		});
	}

	public static void waitUntil(Callable<Boolean> condition) {
		try {
			long end = System.currentTimeMillis() + 30000;
			while (System.currentTimeMillis() < end && !condition.call()) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(10);
			}
			assertTrue(condition.call());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static Camera camera() {
		return ReflectionHelpers.getField(CameraSingleton.getInstance(), "camera");
	}

	public static boolean pictureRequested() {
		return camera() != null && (shadowOf(camera()).hasRequestedAutoFocus()
				|| ReflectionHelpers.getField(camera(), "mJpegCallback") != null);
	}

	/** The camera focuses and hands a JPEG of the given colour to the callback that the app gave takePicture. */
	public static void deliverPicture(int color) {
		Camera camera = camera();
		if (shadowOf(camera).hasRequestedAutoFocus()) {
			shadowOf(camera).invokeAutoFocusCallback(true, camera);
		}
		Camera.PictureCallback callback = ReflectionHelpers.getField(camera, "mJpegCallback");
		ReflectionHelpers.setField(camera, "mJpegCallback", null);
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		callback.onPictureTaken(out.toByteArray(), camera);
		ShadowLooper.idleMainLooper();
	}

	/** The screen that the activity started last, as Android would start it. */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** What the GL thread does once the window gives the view, laid out at its size, its surface. */
	public static void glReady(final GLSurfaceView view) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return view.getWidth() > 0;
			}
		});
		final GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
		view.queueEvent(new Runnable() {
			public void run() {
				renderer.onSurfaceCreated(null, null);
				renderer.onSurfaceChanged(null, 480, 640);
				renderer.onDrawFrame(null);
			}
		});
	}

	/** The item view at a position of a list that the user opened. */
	public static View item(RecyclerView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1000, 200);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	public static void touch(View view, int action, float x, float y, long time) {
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		event.setLocation(x, y);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	public static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, 100, 100, t);
		touch(view, MotionEvent.ACTION_UP, 100, 100, t + 50);
	}
}
