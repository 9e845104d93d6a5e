/*
 * Draws its text rotated by the negated orientation, in degrees, around the view centre, and
 * setOrientation redraws it.
 */
package com.torlanor.photoeditor.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyRotateTextView extends TextView {
    private int orientation = 0;

    public MyRotateTextView(Context context) {
        super(context);
    }

    public MyRotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRotateTextView(Context context, AttributeSet attrs ,int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw (Canvas canvas) {
		// Only drawing is rotated; measuring is unchanged, so the measured size still fits the
		// unrotated text.
		canvas.rotate(-orientation, this.getWidth() / 2, this.getHeight() / 2);
		super.onDraw(canvas);
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		invalidate();
	}
}
