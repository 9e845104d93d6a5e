/*
 * Masks a region to a target aspect ratio. setTargetRatio fits and centres the largest rectangle
 * of that width-to-height ratio inside the visible region, and onDraw fills the bars outside it in
 * light grey, plus an optional emoji bitmap near the frame's lower left. The visible region is the
 * whole view unless setVisibleRect narrows it, so that call should precede setTargetRatio, because
 * the frame math reads viewTop and viewHeight. onSizeChanged updates only the sizes, not the
 * frame, so setTargetRatio has to be called again after a resize.
 */
package com.torlanor.photoeditor.camera.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PreviewSizeIsometricView extends View {

	private int viewWidth;
	private int viewHeight;
	private int dstWidth;
	private int dstHeight;
	private int left = 0;
	private int right = 0;
	private int top = 0;
	private int bottom = 0;
	private int viewTop;
	private RectF visibleRect = null;
	/**
	 * Width divided by height; the default 0.75 is 3:4.
	 */
	private float ratio = 0.75f;
	private Bitmap emoji = null;
	
	private Paint paint;
	
	public PreviewSizeIsometricView(Context context) {
		super(context);
		
		initPaint();
	}

	public PreviewSizeIsometricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initPaint();
	}
	
	public PreviewSizeIsometricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setColor(Color.parseColor("#e7e7e7"));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Once a visible rect is set, its top and height take precedence over the view's own
		// height.
		if (visibleRect == null) {
			viewTop = 0;
			viewHeight = getHeight();
		}
		viewWidth = getWidth();
	}

	public void setTargetRatio(float r) {
		ratio = r;
		computeFrameSize();
		left = (viewWidth - dstWidth) / 2;
		top = (viewHeight - dstHeight) / 2 + viewTop;
		right = left + dstWidth;
		bottom = top + dstHeight;
	}
	
	private void computeFrameSize() {
		// For a 1080x1920 view, 0.5625 <= 0.75, so the frame is 1080 wide and 1440 high, and
		// setTargetRatio puts its top at (1920-1440)/2 = 240.
		if ((viewWidth * 1.0f / viewHeight) <= ratio) {
			dstWidth = viewWidth;
			dstHeight = (int) (dstWidth / ratio);
		} else {
			dstHeight = viewHeight;
			dstWidth = (int) (dstHeight * ratio);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();

		// A frame spanning the full width gets bars above and below, and one spanning the full
		// height gets bars left and right; when the ratio matches exactly, both pairs are drawn
		// with zero size.
		if (viewWidth == dstWidth) {
			canvas.drawRect(0, viewTop, viewWidth, top, paint);
			canvas.drawRect(0, bottom, viewWidth, viewHeight + viewTop, paint);
		}
		
		if (viewHeight == dstHeight) {
			canvas.drawRect(0, viewTop, left, viewHeight + viewTop, paint);
			canvas.drawRect(right, viewTop, viewWidth, viewHeight + viewTop, paint);
		}
		canvas.restore();
		
		drawEmoji(canvas);
	}
	
	private void drawEmoji(Canvas canvas) {
		if (emoji != null) {			
			float emicon_width = viewWidth / 5.0f;
			float emicon_padding = viewWidth / 20.0f;
			// For a width of 1080, the emoji is 216 square with 54 padding, and its top sits at
			// the frame top plus 810.
			float emicon_top = top + viewWidth - emicon_padding - emicon_width;
			float emicon_left = emicon_padding;
			
			RectF emiconRect = new RectF(emicon_left, emicon_top,
						emicon_left + emicon_width,
						emicon_top + emicon_width);
			
			canvas.drawBitmap(emoji, null, emiconRect, null);
		}
	}
	
	public void setEmoji(Bitmap emoji) {
		this.emoji = emoji;
		
		// postInvalidate lets this be called off the UI thread, unlike setRatio, which uses
		// invalidate.
		postInvalidate();
	}

	public void setRatio(float ratio) {
		setTargetRatio(ratio);
		invalidate();
	}
	
	/**
	 * Only stores the region; the frame is recomputed at the next setTargetRatio or setRatio.
	 */
	public void setVisibleRect(RectF rect) {
		this.visibleRect = rect;
		viewTop = (int)rect.top;
		viewHeight = (int)rect.height();
	}
	
	public int getTopOffset() {
		return viewTop;
	}
}
