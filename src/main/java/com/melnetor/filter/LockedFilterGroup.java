/*
 * Filter group for the locked folder that returns a copy of its loaded filters. The copy drops the
 * "Princess" and "Believe" entries depending on the flags set by hidePrincess and hideBelieve, and
 * those flags only ever switch on.
 */
package com.melnetor.filter;

import android.content.Context;

import java.util.ArrayList;

public class LockedFilterGroup extends FilterLibrary {
	
	private boolean princessHidden;
	private boolean believeHidden;
	
	public LockedFilterGroup(Context context, String path) {
		super(context, path);
		princessHidden = false;
		believeHidden = false;
	}
	
	public void hidePrincess() {
		this.princessHidden = true;
	}
	
	public void hideBelieve() {
		this.believeHidden = true;
	}
	
	@Override
	public ArrayList<Filter> getFilters() {
		loadFilters();
	    // Works on a copy, so removals never touch the group's own filters list.
	    ArrayList<Filter> availableFilters = new ArrayList<Filter>();
	    availableFilters.addAll(filters);
	    
	    if(!this.princessHidden) {
	    	removeFilterByName("Princess", availableFilters);
	    }
	    
	    if(!this.believeHidden) {
	    	removeFilterByName("Believe", availableFilters);
	    }
	    
	    return availableFilters;
	}
	
	private void removeFilterByName(String name, ArrayList<Filter> filters) {
		// Removes only the first match and returns at once. Returning also stops the for-each loop
		// from going on over a modified list.
		for(Filter f:filters) {
	    	if(f.getName().equals(name)) {
	    		filters.remove(f);
	    		return;
	    	}
	    }
	}
}
