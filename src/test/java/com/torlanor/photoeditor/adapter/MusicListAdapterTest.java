/*
 * Checks that the music list adapter ties its highlight to a track position, not to the view
 * holder that shows it, since holders are reused for other positions. Two holders are created
 * directly and bound to positions by hand, which plays the part of scrolling.
 */
package com.torlanor.photoeditor.adapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicListAdapterTest {

	@Test
	public void aRecycledViewShowsTheHighlightOfItsNewPositionOnly() {
		// The listener does nothing, because only the views' selected state is checked.
		MusicListAdapter adapter = new MusicListAdapter(RuntimeEnvironment.getApplication(), new MusicListAdapter.MusicSelectListener() {
			public void onMuteSelected() {}
			public void onRecordSelected(MusicListAdapter.MusicViewHolder holder) {}
			public void onRecordDeselected(MusicListAdapter.MusicViewHolder holder) {}
			public void onOriginSelected() {}
			public void onMusicSelected(String musicPath) {}
		});
		// A plain FrameLayout gives onCreateViewHolder a parent without a RecyclerView.
		FrameLayout list = new FrameLayout(RuntimeEnvironment.getApplication());
		MusicListAdapter.MusicViewHolder first = adapter.onCreateViewHolder(list, 0), second = adapter.onCreateViewHolder(list, 0);
		// The two holders show tracks 2 and 5, and clicking the second one chooses track 5.
		adapter.onBindViewHolder(first, 2);
		adapter.onBindViewHolder(second, 5);
		second.itemView.performClick();
		assertTrue(second.itemView.isSelected());

		// scrolled: the chosen track's view shows another track, and the chosen one comes back in the other view
		adapter.onBindViewHolder(second, 6);
		assertFalse(second.itemView.isSelected());
		adapter.onBindViewHolder(first, 5);
		assertTrue(first.itemView.isSelected());
		// Choosing track 6 in the second view must clear the highlight on the first view, which
		// now shows track 5.
		second.itemView.performClick();
		assertTrue(second.itemView.isSelected());
		assertFalse("the click clears the view that shows the track chosen before", first.itemView.isSelected());

		// the chosen track scrolls off and its view comes back as the next track, which is tapped
		adapter.onBindViewHolder(second, 7);
		// Track 7 is a new choice, different from 6, even though the same holder is tapped again.
		second.itemView.performClick();
		assertTrue("the tap keeps its own highlight", second.itemView.isSelected());
	}
}
