package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A strength slider; OnTrackingStopListener is what its users implement to hear that the finger
 * has left it.
 */
public class VerticalSeekBar extends SeekBar {
	public interface OnTrackingStopListener {
		void onTrackingStop();
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		// There is no constructor without attributes, so it is built from layout XML.
		super(context, attrs);
	}
}
