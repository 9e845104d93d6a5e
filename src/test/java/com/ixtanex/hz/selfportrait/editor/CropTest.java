/*
 * Drives the face editor's crop tool on the generated 120x160 photo. crop opens the tool from the
 * main view, drags the overlay's top-left corner 30 px inwards and reads the crop rectangle back
 * in image pixels. One test confirms the crop and checks that the engine's result bitmap takes
 * that size, that undo brings back 120x160, that redo reapplies the crop, and that the saved file
 * has the cropped size. The other cancels and expects unchanged pixels.
 */
package com.ixtanex.hz.selfportrait.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.edmodo.cropper.cropwindow.edge.Edge;
import com.melnetor.faceeditor.R;
import com.ixtanex.hz.selfportrait.editor.engine.EditorFaceEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Opens Crop from the main view, where Compare is hidden, and drags the frame's top left corner 30 px inwards. */
	private RectF crop(EditorActivity a) {
		// idle runs the queued main-looper messages so that the crop panel is in place before it
		// is inspected.
		a.editorView.findViewById(R.id.editor_button_crop).performClick();
		EditorTestSupport.idle();
		assertEquals(View.GONE, a.editorView.findViewById(R.id.editor_button_ba).getVisibility()); // nothing to compare with
		CropImageView crop = (CropImageView) a.editorView.findViewById(R.id.editor_crop_view);
		View overlay = crop.getChildAt(1);
		// Edge coordinates are static; they hold the current frame's left and top in overlay
		// coordinates, where the drag starts.
		float x = Edge.LEFT.getCoordinate(), y = Edge.TOP.getCoordinate();
		long t = SystemClock.uptimeMillis();
		// All three events share the down time t; the move and the up both land 30 px further
		// along each axis.
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 30, y + 30, 0));
		overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 30, y + 30, 0));
		return crop.getActualCropRect();
	}

	private static int[] size() {
		// The size is read from the engine's result bitmap, not from any view.
		Bitmap b = EditorFaceEngine.getInstance().getResultBitmap();
		return new int[] { b.getWidth(), b.getHeight() };
	}

	@Test
	public void theConfirmedFrameBecomesThePictureThatIsSavedAndUndoBringsBackTheWholePicture() throws Exception {
		EditorActivity a = EditorTestSupport.open(EditorTestSupport.photo(dir.getRoot()));
		RectF frame = crop(a);
		int[] cropped = { (int) frame.width(), (int) frame.height() };
		// the frame starts a tenth of the 120x160 picture in; its corner moved 30 px
		assertArrayEquals(new int[] { 66, 98 }, cropped);
		a.editorView.findViewById(R.id.editor_button_confirm).performClick();
		EditorTestSupport.idle();
		assertArrayEquals(cropped, size());

		// Clicking last_opter_rl restores the full picture; next_opter_rl then reapplies the crop,
		// which the saved size below confirms.
		a.editorView.findViewById(R.id.last_opter_rl).performClick();
		assertArrayEquals(new int[] { 120, 160 }, size());
		a.editorView.findViewById(R.id.next_opter_rl).performClick();

		a.editorView.findViewById(R.id.editor_button_save).performClick();
		// settle waits for the save, which runs behind a progress dialog.
		EditorTestSupport.settle();
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the dimensions of the saved file, not its pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(shadowOf(a).getResultIntent().getStringExtra("shareImagePath"), bounds);
		assertArrayEquals(cropped, new int[] { bounds.outWidth, bounds.outHeight });
	}

	@Test
	public void cancelLeavesThePictureAsItWas() throws Exception {
		EditorActivity a = EditorTestSupport.open(EditorTestSupport.photo(dir.getRoot()));
		// Snapshots the pixels before cropping, so that cancel can be compared against them.
		int[] original = EditorTestSupport.pixels();
		crop(a);
		a.editorView.findViewById(R.id.editor_button_cancel).performClick();
		EditorTestSupport.idle();
		assertArrayEquals(original, EditorTestSupport.pixels());
	}
}
