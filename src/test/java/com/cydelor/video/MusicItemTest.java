/*
 * Builds a VideoMusicItemView and reaches its parts by child position: a frame layout holding the
 * icon, selector, record mark and progress bar, followed by the name text. It checks that the icon
 * swaps on selection, that the selector overlay shows the pressed image, that the four record
 * states map to their drawables, and that the progress bar shows and hides.
 */
package com.cydelor.video;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicItemTest {

	private static int drawableOf(ImageView view) {
		// Robolectric's shadow reports the resource id the drawable was created from, so the
		// assertions compare ids rather than pixels.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void itemShowsSelectionRecordStatesAndProgress() {
		VideoMusicItemView item = new VideoMusicItemView(RuntimeEnvironment.getApplication());
		FrameLayout thumb = (FrameLayout) item.getChildAt(0);
		// These casts depend on the child order of the item's layout; reordering its children
		// breaks them.
		ImageView icon = (ImageView) thumb.getChildAt(0), selector = (ImageView) thumb.getChildAt(1), record = (ImageView) thumb.getChildAt(2);
		ProgressBar progress = (ProgressBar) thumb.getChildAt(3);
		// Any two distinct drawables can serve as the normal and pressed images.
		int normal = R.drawable.water_video_01, pressed = R.drawable.water_video_02;

		item.setIcon(normal, pressed);
		// The framework's ok string resolves to "OK" under Robolectric's default locale.
		item.setMusicName(android.R.string.ok);
		assertEquals("OK", ((TextView) item.getChildAt(1)).getText().toString());
		assertEquals(normal, drawableOf(icon));
		item.setTopTwoSelect(true);
		assertEquals(pressed, drawableOf(icon));
		item.setTopTwoSelect(false);
		assertEquals(normal, drawableOf(icon));

		// Turning the selector on shows the pressed image in the overlay and leaves the icon
		// itself normal.
		item.setAfterOneIconSelector(true);
		assertEquals(View.VISIBLE, selector.getVisibility());
		assertEquals(pressed, drawableOf(selector));
		assertEquals(normal, drawableOf(icon));
		item.setAfterOneIconSelector(false);
		assertEquals(View.GONE, selector.getVisibility());

		// Record state 0 to 3 maps to these drawables in this order.
		int[] states = {R.drawable.video_record_state_ready, R.drawable.video_record_state_kept,
				R.drawable.video_record_state_play, R.drawable.video_record_state_off};
		for (int state = 0; state < 4; state++) {
			item.setRecordIcon(state);
			assertEquals(states[state], drawableOf(record));
		}
		// The bar is shown first; updateProgress(40) then sets its progress to 40.
		item.setmProgressBar(true);
		item.updateProgress(40);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(40, progress.getProgress());
		item.setmProgressBar(false);
		assertEquals(View.GONE, progress.getVisibility());
	}
}
