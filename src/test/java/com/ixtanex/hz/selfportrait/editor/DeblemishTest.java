/*
 * Switches the editor to mode 12 and taps in image coordinates. Tapping the dark spot from
 * EditorTestSupport must change that pixel, and the undo button must bring the dark value back. A
 * tap at pixel (1,1) must show the deblemish_info1 toast and leave the spot unchanged.
 */
package com.ixtanex.hz.selfportrait.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditorFaceEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeblemishTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private void tapAt(EditorActivity a, float imageX, float imageY) throws Exception {
		// The matrix is copied so that postConcat leaves the engine's matrix unchanged; the
		// display matrix combined with the view's scale maps image pixels to touch coordinates.
		Matrix m = new Matrix(EditorFaceEngine.getInstance().getDisplayMatrix());
		m.postConcat(a.editorView.displayView.getScaleMatrix());
		float[] p = { imageX, imageY };
		m.mapPoints(p);
		ViewGroup layout = (ViewGroup) a.editorView.findViewById(R.id.editor_display_layout);
		// The last child of the display layout is the view that receives the taps.
		View magnifier = layout.getChildAt(layout.getChildCount() - 1);
		long t = SystemClock.uptimeMillis();
		magnifier.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		// A down and an up 50 ms apart at the same point make one tap.
		magnifier.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
		// idle delivers the tap's messages, and settle then waits for the healing work behind the
		// progress dialog.
		EditorTestSupport.idle();
		EditorTestSupport.settle();
	}

	private int spot() {
		return EditorFaceEngine.getInstance().getResultBitmap().getPixel(EditorTestSupport.SPOT_X, EditorTestSupport.SPOT_Y);
	}

	@Test
	public void tappedSpotIsHealedUndoDropsItAndATapOutsideIsRefused() throws Exception {
		EditorActivity a = EditorTestSupport.open(EditorTestSupport.photo(dir.getRoot()));
		EditorTestSupport.switchTo(a, 12);
		int dark = spot();
		tapAt(a, EditorTestSupport.SPOT_X, EditorTestSupport.SPOT_Y);
		assertNotEquals(dark, spot());
		a.editorView.findViewById(R.id.editor_deblemish_undobn).performClick();
		// Undo must restore the exact dark value, not just a value close to it.
		assertEquals(dark, spot());

		// A tap at (1,1) is refused, so the spot keeps its dark value.
		tapAt(a, 1, 1);
		assertEquals(a.getString(R.string.deblemish_info1), ShadowToast.getTextOfLatestToast());
		assertEquals(dark, spot());
	}
}
