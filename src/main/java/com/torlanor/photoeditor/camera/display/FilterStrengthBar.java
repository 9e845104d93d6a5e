/*
 * Draws a pink bar filled upward from the bottom edge to the fraction given by strength, redrawn
 * whenever setStrength changes it.
 */
package com.torlanor.photoeditor.camera.display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FilterStrengthBar extends View {

	private float strength = 0.7f;
	
	public FilterStrengthBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setARGB(255, 246, 100, 128);    // set the color
		// For a height of 200 and strength 0.7, the bar's top is at 60, so rows 60 to 200 are
		// filled; values outside 0 to 1 are not clamped.
		canvas.drawRect(0, (int)(getHeight() * (1 - strength)),
				getWidth(), getHeight(), paint);
		super.onDraw(canvas);
	}

	public void setStrength(float strength) {
		this.strength = strength;
		invalidate();
	}	
}
