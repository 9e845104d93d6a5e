/*
 * Turns touches on a layout inflated from touch_controller into listener calls. onTouchEvent
 * tracks raw coordinates to spot steep vertical drags and reports them through onSlide, then hands
 * the event to a GestureDetector. The detector's callbacks report a touch down, a single tap when
 * tapEnabled, and a horizontal fling as onSwitch. onSlide is called only when slideEnabled, and
 * that call has no null check, so a listener must be set before slides are enabled.
 */
package com.torlanor.photoeditor.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.camera360.selfieplus.R;

/**
 * 触控手势操作
 */
public class TouchControlView extends FrameLayout implements GestureDetector.OnGestureListener {


    public interface TouchControlListener {
        void onTouchDown();

        void onSwitch(int direction);

        void onSingleTap();

        void onSlide(float distanceY, boolean stopSlide);
    }

    private static final int[] emptyArray = new int[0];
    protected GestureDetector gestureDetector = null;
    private TouchControlListener listener = null;
    private int makeupLevel = 2;
    private boolean zoomEnabled = false;
    private boolean slideEnabled = false;
    private boolean tapEnabled = false;

    public TouchControlView(Context context) {
        super(context);
        initGesture();
    }

    public TouchControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGesture();
    }

    private void initGesture() {
        gestureDetector = new GestureDetector(getContext(), this);
        inflate(getContext(), R.layout.touch_controller, this);
    }

    public void setTouchControlListener(TouchControlListener listener) {
        this.listener = listener;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setSlideEnabled(boolean enabled) {
        slideEnabled = enabled;
    }

    public void setTapEnabled(boolean enabled) {
        tapEnabled = enabled;
    }

    /**
     * Raw position of the last handled point, or -1 when no gesture is in progress. Until a drag
     * starts, it stays at the touch-down point.
     */
    float lastRawX = -1;
    float lastRawY = -1;
    float downRawY = 0;
    boolean dragging = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        int action = event.getAction();

        float dy = 0;
        float dx = 0;
        // dy is positive when the finger moves up.
        if (!(lastRawX == -1 || lastRawY == -1)) {
            dy = lastRawY - event.getRawY();
            dx = lastRawX - event.getRawX();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        // Steepness of the move. A purely vertical move with dx 0 gives Infinity and passes the
        // test, while no movement at all gives NaN and fails it.
        float rate = Math.abs(dy / dx);
        float dsoft = dx / metrics.xdpi * 2.54f; //厘米
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastRawY = downRawY = event.getRawY();
                lastRawX = event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                lastRawX = -1;
                lastRawY = -1;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (rate > 2 || dragging) {
                    // The last point is not updated before a drag starts, so dy here is the total
                    // rise or fall since touch-down, and a drag begins only after 100 px. Until
                    // then the move is not passed to the gesture detector.
                    if (!dragging && Math.abs(dy) < 100) {
                        return result;
                    }
                    // The first reported slide carries distance 0 with true as the second
                    // argument. Later ones carry the rise since the previous event divided by
                    // 1000, with false, so a 50 px rise gives 0.05.
                    float distance = 0;
                    if (dragging) {
                        distance = dy;
                    }
                    lastRawY = event.getRawY();
                    lastRawX = event.getRawX();
                    if (slideEnabled) {

                        listener.onSlide(distance / 1000, !dragging);
                    }
                    dragging = true;
                    break;
                }
            // A move that is not steep enough falls through to here and goes only to the gesture
            // detector.
            default:
                break;
        }
        result = gestureDetector.onTouchEvent(event);

        return result;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (listener != null) {
            listener.onTouchDown();
        }
        // Returning true keeps the detector receiving the rest of the gesture.
        return true;
    }

    @Override
	public void onShowPress(MotionEvent e) {

	}

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (tapEnabled && listener != null) {
            listener.onSingleTap();
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        return true;
    }

    @Override
	public void onLongPress(MotionEvent e) {

	}

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = true;

        if (listener == null) {
            return false;
        }

        // Only mostly horizontal flings faster than 100 px/s count: rightward gives -1 and
        // leftward gives 1.
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            if (velocityX > 100) {
                listener.onSwitch(-1);
            } else if (velocityX < -100) {
                listener.onSwitch(1);
            }
        }

        return result;
    }

    /**
     * 美容
     */
    public void setMakeup(float value) {
        // Truncates to quarter steps: 0.6 gives 2 and 1.0 gives 4.
        makeupLevel = (int) (value / 0.25f);
    }
}
