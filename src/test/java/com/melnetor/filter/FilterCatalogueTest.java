/*
 * Checks the filter groups that FilterManager builds once setContext is called. names also asserts
 * that every filter has a thumbnail. Group 1 lists four default filters in a fixed order, while
 * group 0 starts empty and gains one filter for each hide call, kept in call order.
 */
package com.melnetor.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterCatalogueTest {

	private static List<String> names(FilterLibrary group) {
		List<String> names = new ArrayList<String>();
		for (Filter f : group.getFilters()) {
			names.add(f.getName());
			assertNotNull(f.getThumbnail());
		}
		return names;
	}

	@Test
	public void listsTheGroupsAndShowsLockedFiltersOnlyOnceUnlocked() {
		FilterManager.setContext(RuntimeEnvironment.getApplication());
		FilterLibrary[] groups = FilterManager.getFilterGroups();
		assertEquals(Arrays.asList("Sunny", "Magic", "Mono", "Original"), names(groups[1]));
		// The groups array is fetched again after each hide call below, so the check does not rely
		// on the earlier array changing.
		assertEquals(Arrays.asList(), names(groups[0]));

		FilterManager.hidePrincess();
		assertEquals(Arrays.asList("Princess"), names(FilterManager.getFilterGroups()[0]));
		FilterManager.hideBelieve();
		assertEquals(Arrays.asList("Princess", "Believe"), names(FilterManager.getFilterGroups()[0]));
	}
}
