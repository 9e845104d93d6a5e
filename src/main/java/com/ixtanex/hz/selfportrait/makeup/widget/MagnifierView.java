package com.ixtanex.hz.selfportrait.makeup.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * A magnifying glass over the display: while a finger is down it shows the picture under the
 * finger enlarged in a circle in the top corner away from the finger, with the ring (or marker)
 * picture at its centre. Laid over the display it also takes the touches itself and reports the
 * chosen point to its listener.
 */
public class MagnifierView extends View {
	/**
	 * The glass shows the picture twice as large.
	 */
	private static final float ZOOM = 2.0f;

	public interface MagnifierSelectListener {
		void onSelectPointStart(float x, float y, int size);

		void onSelectPointEnd(float x, float y, int size);
	}

	private View displayView = null;
	private Bitmap circle = null;
	private Bitmap capture = null;
	private MagnifierSelectListener listener = null;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int viewWidth = 0;
	private int viewHeight = 0;
	private float touchX, touchY;
	private boolean showing = false;

	public MagnifierView(Context context) {
		super(context);
		border.setStyle(Paint.Style.STROKE);
		border.setStrokeWidth(3);
		border.setColor(Color.WHITE);
	}

	public void setDisplayView(View view) {
		displayView = view;
	}

	public void setCircleResource(Bitmap bitmap) {
		circle = bitmap;
		invalidate();
	}

	public void setSelectPointEndListener(MagnifierSelectListener l) {
		listener = l;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}

	public boolean isShowing() {
		return showing;
	}

	/** DOWN takes a picture of the display, MOVE follows the finger, UP hides the glass. */
	public void updateTouch(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (displayView != null && viewWidth > 0 && viewHeight > 0) {
				// A fresh snapshot on each DOWN; nothing is captured before the view has a size.
				capture = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
				displayView.draw(new Canvas(capture));
			}
			showing = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			showing = false;
			// Drops the snapshot so its memory can be reclaimed.
			capture = null;
			break;
		default:
			break;
		}
		invalidate();
	}

	/** The ring's radius on the display (the glass shows it enlarged). */
	private int size() {
		// A ring picture 120 px wide gives 30.
		return circle != null ? (int) (circle.getWidth() / 2 / ZOOM) : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		updateTouch(event);
		if (listener != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				listener.onSelectPointStart(touchX, touchY, size());
			else if (event.getAction() == MotionEvent.ACTION_UP)
				listener.onSelectPointEnd(touchX, touchY, size());
		}
		// Takes every touch, so MOVE and UP keep arriving here.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawMagnifier(canvas);
	}

	public void drawMagnifier(Canvas canvas) {
		// Nothing is drawn without a snapshot, as when no display view is set.
		if (!showing || capture == null)
			return;
		// A fifth of the shorter side, kept 10 px from the edges.
		float radius = Math.min(viewWidth, viewHeight) / 5f;
		// the glass sits in the top corner on the other side from the finger
		float cx = touchX < viewWidth / 2f ? viewWidth - radius - 10 : radius + 10;
		float cy = radius + 10;
		Matrix m = new Matrix();
		// Scales about the touch point, then moves that point to the glass centre.
		m.setScale(ZOOM, ZOOM, touchX, touchY);
		m.postTranslate(cx - touchX, cy - touchY);
		// CLAMP repeats the edge pixels when the finger is near a border.
		BitmapShader shader = new BitmapShader(capture, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(m);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
		canvas.drawCircle(cx, cy, radius, border);
		if (circle != null)
			canvas.drawBitmap(circle, cx - circle.getWidth() / 2f, cy - circle.getHeight() / 2f, null);
	}
}
