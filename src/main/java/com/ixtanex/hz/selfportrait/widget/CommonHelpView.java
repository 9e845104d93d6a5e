package com.ixtanex.hz.selfportrait.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.melnetor.faceeditor.R;

/**
 * First-launch help laid over a tool: the picture dimmed, with how to use the tool; a touch
 * removes it.
 */
public class CommonHelpView extends TextView {
	public CommonHelpView(Context context) {
		super(context);
		// Black at alpha 0x99, so the picture shows through.
		setBackgroundColor(Color.parseColor("#99000000"));
		setTextColor(Color.WHITE);
		setTextSize(20);
		setGravity(Gravity.CENTER);
		setText(R.string.common_help);
	}
}
