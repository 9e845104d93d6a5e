/*
 * Robolectric tests for the collage template list that the CollageLibrary singleton returns, and
 * for how a CollageListItemView shows and reports locked templates. The first test reads one
 * template's grid shape, aspect ratio, thumbnail and cell images, then loads another template's
 * cell paths. The second test binds one item view to two templates in turn and records which
 * listener callback each click fires.
 */
package com.melnetor.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollageLibraryTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void listsTemplatesAndGivesTheEmojiTemplateItsStickers() {
		List<CollageTemplate> collages = CollageLibrary.getInstance(context).getCollages();
		// The catalogue holds four templates, and the tests pick them by position, so indices 1, 2
		// and 3 depend on this order.
		assertEquals(4, collages.size());
		CollageTemplate duo = collages.get(1);
		assertEquals(1, duo.getRowCount());
		assertEquals(2, duo.getColCount());
		assertEquals(0.75, duo.getAspectRatio(), 1e-9);
		assertNotNull(((BitmapDrawable) duo.getThumbDrawable().getCurrent()).getBitmap());
		assertNotNull(duo.getCellImage(1));
		// Cell images and bitmaps are read here without loadCellPaths, and cell 0 gives no bitmap
		// in that state.
		assertNull(duo.getCellBitmap(0));

		CollageTemplate quad = collages.get(2);
		// The cell paths are loaded before they are read, then put in a set: a size of four means
		// no two cells share a path.
		quad.loadCellPaths();
		assertEquals(4, new HashSet<String>(Arrays.asList(quad.getCellPaths())).size());
		assertNotNull(quad.getCellBitmap(3));
	}

	@Test
	public void aShareLockedTemplateShowsItsBadgeAndReportsTheLockWhenClicked() {
		List<CollageTemplate> collages = CollageLibrary.getInstance(context).getCollages();
		// Slot 0 receives the index of a clicked collage and slot 1 a lock type, with -1 meaning
		// no call yet; an array is used because the anonymous listener can only write through a
		// final reference.
		final int[] clicked = { -1, -1 };
		CollageListItemView.OnItemClickListener listener = new CollageListItemView.OnItemClickListener() {
			public void onCollageClick(CollageTemplate collage) { clicked[0] = collages.indexOf(collage); }
			public void onLockedClick(int lockType) { clicked[1] = lockType; }
		};
		CollageListItemView item = new CollageListItemView(context);
		item.setCollage(collages.get(3), listener);
		assertTrue(item.isLocked());
		assertEquals(View.VISIBLE, item.findViewById(R.id.collage_lock).getVisibility());
		item.onItemClicked();
		// A click on the locked template goes to onLockedClick with lock type 1.
		assertEquals(1, clicked[1]);

		// The same view is rebound to an unlocked template, so the badge must be hidden again and
		// the lock cleared, not only set.
		item.setCollage(collages.get(1), listener);
		assertFalse(item.isLocked());
		assertEquals(View.GONE, item.findViewById(R.id.collage_lock).getVisibility());
		item.onItemClicked();
		// The click now reaches onCollageClick with the template at index 1.
		assertEquals(1, clicked[0]);
	}
}
