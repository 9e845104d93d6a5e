/*
 * Tests the filter panel opened with mode 4. The first test clicks the list items from last to
 * first and checks that filterSeek is hidden only for the last one. Holding compare must show
 * shaders equal to the passthrough effect's with no parameters, and releasing it must restore the
 * clicked filter. The second test picks a filter and sets its strength, switches filter and checks
 * that compare restores 0.7, runs the GL callbacks, then confirms and expects an undo step.
 */
package com.ixtanex.hz.selfportrait.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.melnetor.faceeditor.R;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterListItemView;
import com.melnetor.filter.FilterManager;
import com.melnetor.filter.FilterView;
import com.ixtanex.hz.selfportrait.editor.engine.EditedImageStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * A depth-first search that returns the first view of the type in pre-order, v itself
	 * included, or null if there is none.
	 */
	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void compareShowsTheUnfilteredPictureAndEveryFilterButTheLastHasAStrengthBar() throws Exception {
		// Gives FilterManager the application context before the editor is opened.
		FilterManager.setContext(RuntimeEnvironment.getApplication());
		EditorActivity a = EditorTestSupport.open(EditorTestSupport.photo(dir.getRoot()));
		EditorTestSupport.switchTo(a, 4);
		RecyclerView list = (RecyclerView) a.editorView.findViewById(R.id.editor_filter_recyclerView);
		int last = list.getAdapter().getItemCount() - 1;
		View item = null;
		// After the loop, item is the view at position 0, whose filter is the one in use.
		for (int i = last; i >= 0; i--) {
			// Measuring and laying out at 1000x200 before each lookup attaches the holder for
			// position i; findViewHolderForAdapterPosition returns null for positions that are not
			// laid out.
			list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 1000, 200);
			item = list.findViewHolderForAdapterPosition(i).itemView;
			item.performClick();
			assertEquals(i == last ? View.GONE : View.VISIBLE, a.editorView.filterSeek.getVisibility());
		}

		FilterView filterView = find(a.editorView, FilterView.class);
		View compare = a.editorView.findViewById(R.id.editor_button_ba);
		compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Filter shown = filterView.getFilter(), plain = FilterManager.getPassthroughEffect();
		// All whitespace is removed before comparing, so only layout differences in the shader
		// sources are ignored.
		assertEquals(plain.getVertexShader().replaceAll("\\s", ""), shown.getVertexShader().replaceAll("\\s", ""));
		assertEquals(plain.getFragmentShader().replaceAll("\\s", ""), shown.getFragmentShader().replaceAll("\\s", ""));
		assertEquals(0, shown.getParamCount());
		compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Releasing compare brings back the same Filter object that the clicked item holds as its
		// tag.
		assertSame(item.getTag(), filterView.getFilter());
	}

	@Test
	public void aFilterChosenFromTheListIsAppliedByItsStrength() throws Exception {
		FilterManager.setContext(RuntimeEnvironment.getApplication());
		EditorActivity a = EditorTestSupport.open(EditorTestSupport.photo(dir.getRoot()));
		EditorTestSupport.switchTo(a, 4);
		RecyclerView list = (RecyclerView) a.editorView.findViewById(R.id.editor_filter_recyclerView);
		// Child index 1 is the second laid-out item, not an adapter position looked up by number.
		FilterListItemView item = (FilterListItemView) list.getChildAt(1);
		item.performClick();
		a.editorView.filterSeek.setProgress(40);
		FilterView filterView = find(a.editorView, FilterView.class);
		assertSame(item.getTag(), filterView.getFilter());
		// A slider value of 40 reads back as a strength of 0.4.
		assertEquals(0.4f, filterView.getStrength(), 0.001f);

		// another filter starts at the bar's 70, and comparing brings that back
		((SeekBar.OnSeekBarChangeListener) a.editorView).onStopTrackingTouch(a.editorView.filterSeek);
		list.getChildAt(2).performClick();
		View compare = a.editorView.findViewById(R.id.editor_button_ba);
		compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(0.7f, filterView.getStrength(), 0.001f);

		// the GL host creates the surface and draws a frame
		final GLSurfaceView surface = find(filterView, GLSurfaceView.class);
		surface.queueEvent(new Runnable() {
			public void run() {
				((GLSurfaceView.Renderer) surface).onSurfaceCreated(null, null);
				((GLSurfaceView.Renderer) surface).onDrawFrame(null);
			}
		});
		a.editorView.findViewById(R.id.editor_button_confirm).performClick();
		EditorTestSupport.idle();
		// Confirm returns the editor to the main view and leaves an undo step in EditedImageStore.
		assertTrue(a.editorView instanceof EditorViewMain);
		assertTrue(EditedImageStore.getInstance().canUndo());
	}
}
