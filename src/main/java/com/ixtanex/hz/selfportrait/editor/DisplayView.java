package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.ixtanex.hz.selfportrait.editor.engine.EditorFaceEngine;

/**
 * Draws the editor's image (the engine's working image, or its snapshot while "original" is
 * held) fitted into the view; subclasses add zoom and the face markers.
 */
public class DisplayView extends View {
	protected Handler handler = new Handler();
	protected EditorFaceEngine editEngine = EditorFaceEngine.getInstance();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public DisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The engine fits the image to this size in getDisplayMatrix; until then the image draws
		// unscaled.
		editEngine.setViewSize(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = editEngine.getDisplayBitmap();
		// Drawing a recycled bitmap throws, so that frame is skipped instead.
		if (bitmap != null && !bitmap.isRecycled())
			canvas.drawBitmap(bitmap, editEngine.getDisplayMatrix(), paint);
	}

	/** True when the view used the back press itself. */
	public boolean onBackPressed() {
		return false;
	}

	public void pause() {
	}

	public void resume() {
		// postInvalidate, so resume may be called from any thread.
		postInvalidate();
	}
}
