/*
 * Picks the program class for a filter by its name. Names in the fixed list get a
 * RotatingFilterProgram, whose setRotation sets a rotate uniform, and all others get a plain
 * FilterProgram.
 */
package com.melnetor.filter;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class FilterProgramFactory {
	private static final List<String> rotatingFilterNames = Arrays.asList("Sunny", "Magic", "Believe");
	
	public static FilterProgram createProgram(Filter filter) {
		FilterProgram program;
		// The match is exact and case-sensitive against getName().
		if(rotatingFilterNames.contains(filter.getName())) {
			Log.d("FilterProgramFactory", "rotate program");
			program = new RotatingFilterProgram(filter);
		} else {
			Log.d("FilterProgramFactory", "normal program");
			program = new FilterProgram(filter);
		}
		return program;
	}
}
