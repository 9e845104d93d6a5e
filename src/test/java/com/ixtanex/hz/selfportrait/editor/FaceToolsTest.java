/*
 * Checks the slider-driven face tools. For each of eight mode numbers, a slider value of 90 must
 * change the pixels, 0 must give back the original exactly, and cancel at 60 must return to
 * EditorViewMain with the original pixels. The second test builds EditorViewFace and
 * EditorViewEyes directly, checks that their filterSeek changes the picture, and checks that the
 * tone grid holds five entries, picking the second of which changes the picture.
 */
package com.ixtanex.hz.selfportrait.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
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
public class FaceToolsTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void eachToolChangesThePhotoBySliderAndCancelRestoresIt() throws Exception {
		EditorActivity a = EditorTestSupport.open(EditorTestSupport.photo(dir.getRoot()));
		int[] original = EditorTestSupport.pixels();
		// Each pass starts from the main view, which the cancel at the end of the previous pass
		// restored.
		for (int mode : new int[] { 6, 14, 15, 7, 8, 9, 10, 11 }) {
			EditorTestSupport.switchTo(a, mode);
			SeekBar seek = (SeekBar) a.editorView.findViewById(R.id.editor_trim_seek);
			seek.setProgress(90);
			((SeekBar.OnSeekBarChangeListener) a.editorView).onStopTrackingTouch(seek);
			int[] strong = EditorTestSupport.pixels();
			assertFalse("mode " + mode, Arrays.equals(original, strong));
			seek.setProgress(0);
			((SeekBar.OnSeekBarChangeListener) a.editorView).onStopTrackingTouch(seek);
			// A slider value of 0 must reproduce the original exactly, not just approximately.
			assertArrayEquals("mode " + mode, original, EditorTestSupport.pixels());
			seek.setProgress(60);
			((SeekBar.OnSeekBarChangeListener) a.editorView).onStopTrackingTouch(seek);
			a.editorView.findViewById(R.id.editor_button_cancel).performClick();
			EditorTestSupport.idle();
			// Cancel replaces the activity's editorView with the main view.
			assertTrue(a.editorView instanceof EditorViewMain);
			assertArrayEquals("mode " + mode, original, EditorTestSupport.pixels());
		}
	}

	private static void assertTheSliderRenders(EditorViewBase panel) {
		// Snapshots the picture at whatever value the panel's slider starts with.
		int[] half = EditorTestSupport.pixels();
		panel.filterSeek.setProgress(90);
		((SeekBar.OnSeekBarChangeListener) panel).onStopTrackingTouch(panel.filterSeek);
		assertFalse(Arrays.equals(half, EditorTestSupport.pixels()));
	}

	@Test
	public void theSkinAndEyePanelsFollowTheirSliderAndTheFoundationGridPicksATone() throws Exception {
		EditorActivity a = EditorTestSupport.open(EditorTestSupport.photo(dir.getRoot()));
		EditorViewFace skin = new EditorViewFace(a);
		assertTheSliderRenders(skin);
		skin.findViewById(R.id.whiten_button_color).performClick();
		GridView grid = (GridView) skin.findViewById(R.id.color_grid);
		assertEquals(5, grid.getAdapter().getCount());
		int[] firstTone = EditorTestSupport.pixels();
		// Position 1 is the second tone, which differs from the tone applied before.
		grid.performItemClick(null, 1, 1);
		assertFalse(Arrays.equals(firstTone, EditorTestSupport.pixels()));
		// The panel is built directly, without switching modes.
		assertTheSliderRenders(new EditorViewEyes(a));
	}
}
