/*
 * Opens the one-key beautify panel with mode -1 and compares picture hashes. The original, the
 * panel's opening result and the results of levels 1, 2, 4 and 5 must be six different pictures.
 * Tapping level 1 again after level 5 must repeat the level-1 result, and tapping it once more
 * while it is chosen must give back the original.
 */
package com.ixtanex.hz.selfportrait.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.melnetor.faceeditor.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneKeyBeautifyTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private int[] tap(EditorActivity a, int id) throws Exception {
		a.editorView.findViewById(id).performClick();
		// Each level's work runs behind the progress dialog, so settle waits before the pixels are
		// read.
		EditorTestSupport.settle();
		return EditorTestSupport.pixels();
	}

	@Test
	public void eachLevelBeautifiesAndTappingTheChosenLevelAgainRestoresTheOriginal() throws Exception {
		EditorActivity a = EditorTestSupport.open(EditorTestSupport.photo(dir.getRoot()));
		int[] original = EditorTestSupport.pixels();
		EditorTestSupport.switchTo(a, -1);
		EditorTestSupport.settle();
		HashSet<Integer> results = new HashSet<Integer>();
		// Equal arrays give equal hashes, so six distinct hashes prove six distinct pictures; a
		// collision would shrink the set and fail the test even if the pictures differ.
		results.add(Arrays.hashCode(original));
		results.add(Arrays.hashCode(EditorTestSupport.pixels()));
		int[] level1 = tap(a, R.id.editor_onekey_level_1);
		results.add(Arrays.hashCode(level1));
		results.add(Arrays.hashCode(tap(a, R.id.editor_onekey_level_2)));
		results.add(Arrays.hashCode(tap(a, R.id.editor_onekey_level_4)));
		results.add(Arrays.hashCode(tap(a, R.id.editor_onekey_level_5)));
		assertEquals(6, results.size());
		// Level 5 was chosen last, so this tap switches back to level 1 and must reproduce the
		// exact level-1 pixels.
		assertArrayEquals(level1, tap(a, R.id.editor_onekey_level_1));
		assertFalse(Arrays.equals(original, level1));
		// Level 1 is now the chosen level, so tapping it again must restore the original.
		assertArrayEquals(original, tap(a, R.id.editor_onekey_level_1));
	}
}
