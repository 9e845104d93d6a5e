/*
 * Robolectric test of the editor's edit history. Each confirmed edit records a state, undo and
 * redo buttons move through those states within their bounds, and holding the compare button shows
 * the original. Helpers perform one action and return EditorTestSupport's pixel snapshot, so
 * states are compared as whole pixel arrays.
 */
package com.ixtanex.hz.selfportrait.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.melnetor.faceeditor.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UndoRedoTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Applies one edit in the given mode at strength 80, confirms it and returns the resulting
	 * pixels.
	 */
	private int[] edit(EditorActivity a, int mode) {
		EditorTestSupport.switchTo(a, mode);
		SeekBar seek = (SeekBar) a.editorView.findViewById(R.id.editor_trim_seek);
		seek.setProgress(80);
		((SeekBar.OnSeekBarChangeListener) a.editorView).onStopTrackingTouch(seek);
		a.editorView.findViewById(R.id.editor_button_confirm).performClick();
		EditorTestSupport.idle();
		return EditorTestSupport.pixels();
	}

	private int[] click(EditorActivity a, int id) {
		a.editorView.findViewById(id).performClick();
		return EditorTestSupport.pixels();
	}

	/**
	 * Sends one touch action to the compare button without any other events.
	 */
	private int[] touch(EditorActivity a, int action) {
		long t = SystemClock.uptimeMillis();
		View ba = a.editorView.findViewById(R.id.editor_button_ba);
		ba.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
		return EditorTestSupport.pixels();
	}

	@Test
	public void undoAndRedoStepThroughTheConfirmedEditsWithinTheirBoundsAndHoldComparesWithTheOriginal()
			throws Exception {
		EditorActivity a = EditorTestSupport.open(EditorTestSupport.photo(dir.getRoot()));
		int[] original = EditorTestSupport.pixels();
		int[] whitened = edit(a, 6);
		int[] softened = edit(a, 14);
		assertFalse(Arrays.equals(original, whitened));
		assertFalse(Arrays.equals(whitened, softened));

		// While the compare button is pressed the original shows; lifting restores the latest
		// edit.
		assertArrayEquals(original, touch(a, MotionEvent.ACTION_DOWN));
		assertArrayEquals(softened, touch(a, MotionEvent.ACTION_UP));

		// History is original, whitened, softened. Two undos reach the original, and a third stays
		// there; two redos reach softened, and a third stays there.
		assertArrayEquals(whitened, click(a, R.id.last_opter_rl));
		assertArrayEquals(original, click(a, R.id.last_opter_rl));
		assertArrayEquals(original, click(a, R.id.last_opter_rl));
		assertArrayEquals(whitened, click(a, R.id.next_opter_rl));
		assertArrayEquals(softened, click(a, R.id.next_opter_rl));
		assertArrayEquals(softened, click(a, R.id.next_opter_rl));

		click(a, R.id.last_opter_rl);
		// A new edit made after an undo drops the later state. Redo therefore stays on toned, and
		// undo goes back to whitened rather than softened.
		int[] toned = edit(a, 15);
		assertArrayEquals(toned, click(a, R.id.next_opter_rl));
		assertArrayEquals(whitened, click(a, R.id.last_opter_rl));
	}
}
