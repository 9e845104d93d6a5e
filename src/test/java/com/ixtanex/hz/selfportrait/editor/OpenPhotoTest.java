/*
 * Robolectric tests that open a generated photo in EditorActivity through EditorTestSupport, with
 * native graphics so bitmaps and matrices do real work. They cover three flows: the face-point
 * screen round trip that moves an eye, picking another image that opens a second editor, and a
 * double-tap zoom on the points display. Assertions read the EditorFaceEngine singleton's session,
 * so each test depends on the editor having loaded its photo into that shared engine first.
 */
package com.ixtanex.hz.selfportrait.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.detect.DetectionResult;
import com.ixtanex.hz.selfportrait.editor.engine.EditorFaceEngine;
import com.ixtanex.hz.selfportrait.makeup.FacePointActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenPhotoTest {
	/**
	 * Each test gets a fresh directory for the generated photo and any picked file, and the
	 * directory is deleted afterwards.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void photoOpensWithADefaultFaceAndTheFacePointsScreenMovesTheEye() throws Exception {
		EditorActivity a = EditorTestSupport.open(EditorTestSupport.photo(dir.getRoot()));
		// The session holds the opened photo at 120 pixels wide. The picked-image test checks 90
		// to tell its own file apart from this one.
		assertEquals(120, EditorFaceEngine.getInstance().getSession().getWidth());
		DetectionResult face = EditorFaceEngine.getInstance().getSession().getFaces()[0];
		// No face was detected, so the eye rectangle below is the default layout that the test
		// expects to be movable.
		assertFalse(face.hasFace);
		// Copied so that later changes to the session's rectangle cannot alter the baseline
		// compared at the end.
		Rect eye = new Rect(face.leftEyeRect);

		a.editorView.facePointImage.performClick();
		EditorTestSupport.idle();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// Request code 1 marks the face-point screen; the editor's result handling depends on it.
		assertEquals(1, started.requestCode);
		FacePointActivity points = Robolectric.buildActivity(FacePointActivity.class, started.intent).setup().get();
		FacePointDisplayView view = (FacePointDisplayView) points.findViewById(R.id.face_point_display);
		// The view is drawn once before its scale matrix is read, as the double-tap test also
		// does, so the matrix matches the laid-out view.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		float[] p = { eye.exactCenterX(), eye.exactCenterY() };
		// The eye centre is in image pixels. The display matrix is applied first, and postConcat
		// applies the view's scale matrix after it, giving the spot in view coordinates where the
		// finger must land.
		Matrix m = new Matrix(EditorFaceEngine.getInstance().getDisplayMatrix());
		m.postConcat(view.getScaleMatrix());
		m.mapPoints(p);
		long t = SystemClock.uptimeMillis();
		// Pressing at the eye centre selects that marker, and the move drags it 20 view pixels
		// left and up before the lift.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, p[0] - 20, p[1] - 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, p[0] - 20, p[1] - 20, 0));
		points.findViewById(R.id.face_point_confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(points).getResultCode());
		// Robolectric does not deliver results on its own, so the points screen's result intent is
		// handed to the editor's result handling by hand.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(points).getResultIntent());
		EditorTestSupport.idle();

		Rect moved = EditorFaceEngine.getInstance().getSession().getFaces()[0].leftEyeRect;
		// Only the direction is checked, left and up, because the view-to-image scale is not fixed
		// by the test.
		assertTrue(moved.centerX() < eye.centerX() && moved.centerY() < eye.centerY());
		assertTrue(a.editorView instanceof EditorViewMain);
	}

	@Test
	public void aPickedImageOpensInANewEditorThatAnswersTheCaller() throws Exception {
		EditorActivity a = EditorTestSupport.open(EditorTestSupport.photo(dir.getRoot()));
		a.editorView.findViewById(R.id.editor_button_load).performClick();
		EditorTestSupport.idle();
		ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
		// 8193 is the request code of the load button's picker, sent as an ACTION_GET_CONTENT
		// request.
		assertEquals(8193, picker.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());

		// A 90x60 PNG gives the picked image a width that differs from the default photo's 120.
		Bitmap other = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
		java.io.File f = dir.newFile("other.png");
		java.io.FileOutputStream out = new java.io.FileOutputStream(f);
		other.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Instead of loading the image in place, the editor answers the pick by starting another
		// activity with the file's Uri.
		shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(f)));
		Intent next = shadowOf(a).getNextStartedActivity();
		// FLAG_ACTIVITY_FORWARD_RESULT lets the new editor's result go to whoever started the
		// first editor, which is why the first one finishes.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
		EditorActivity b = EditorTestSupport.open(next.getData());
		assertEquals(90, EditorFaceEngine.getInstance().getSession().getWidth());
		assertTrue(a.isFinishing());
		assertFalse(b.isFinishing());
	}

	@Test
	public void aDoubleTapZoomsTheFittedPhotoThreefoldAboutItsFrameAndIsNoSingleTap() throws Exception {
		EditorActivity a = EditorTestSupport.open(EditorTestSupport.photo(dir.getRoot()));
		// Mode 9's panel exposes the face-point display view with its markers showing.
		EditorTestSupport.switchTo(a, 9);
		EditorViewBase panel = a.editorView;
		FacePointDisplayView view = panel.displayView;
		assertTrue(view.pointsVisible);
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		Matrix zoomed = new Matrix(view.getScaleMatrix());
		// The expected matrix is the fitted one scaled 3x about the centre of the frame between
		// the panels. For example, with view height 800, top panel 100 and bottom panel 200, the
		// pivot y is (800 + 100 - 200) / 2 = 350, the middle of the strip from 100 to 600.
		zoomed.postScale(3, 3, view.getWidth() / 2f,
				(view.getHeight() + panel.topPanel.getHeight() - panel.bottomPanel.getHeight()) / 2f);
		long t = SystemClock.uptimeMillis();
		// Two taps at the same spot, 100 ms apart, form a double tap.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Advancing the main looper by 250 ms before the second lift runs any delayed tap
		// handling, so a misread single tap would show up in the marker check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		view.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 350, MotionEvent.ACTION_UP, 5, 5, 0));
		EditorTestSupport.idle();
		// a single tap would have hidden the eye markers
		assertTrue(view.pointsVisible);
		float[] expected = new float[9], shown = new float[9];
		zoomed.getValues(expected);
		view.getScaleMatrix().getValues(shown);
		// All nine matrix entries are compared, with 0.01 tolerance for float rounding.
		assertArrayEquals(expected, shown, 0.01f);
	}
}
