/*
 * Frame layout that inflates touch_view and turns touches into down, tap and horizontal swipe
 * callbacks through a GestureDetector. Before passing an event to the detector, onTouchEvent
 * measures raw movement from a reference point. A steep move, with slope above 2, is withheld from
 * the detector until it has travelled 100 px vertically; after that, every move passes until the
 * finger lifts. onFling reports a swipe when horizontal speed dominates and exceeds 100 px/s.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.melnetor.faceeditor.R;

/**
 * 触摸控制，识别左右滑动、按下与单击。
 *
 */
public class TouchControlView extends FrameLayout implements GestureDetector.OnGestureListener {

    protected GestureDetector gestureDetector = null;
    
    private TouchControlListener mListener = null;
    
    private int mode = 2;
    private boolean isTouchDown = false;
    private boolean isScrollLocked = false;
    /**
     * -1 means no gesture is in progress; both values are reset on up.
     */
    float lastRawX = -1;
    float lastRawY = -1;
    
    private static final int[] emptyIds = new int[] {  };
    
    public TouchControlView(Context context) {
        super(context);
        initControls();
    }

    public TouchControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls();
    }

    private void initControls() {
        gestureDetector = new GestureDetector(getContext(), this);
        inflate(getContext(), R.layout.touch_view, this);
    }
    
    /**
     * 设置触点控制监听器
     * @param l
     */
    public void setTouchControlListener(TouchControlListener l) {
        mListener = l;
    }
    
    float downY = 0;
    /**
     * Becomes true once a steep move passes 100 px and stays true until up.
     */
    boolean overTouchSlop = false;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DisplayMetrics dm = new DisplayMetrics();
        float deltaX = 0, deltaY = 0, slope = 0;
        // Deltas are measured from the down point until the slop is passed, and from the previous
        // event after that.
        if (lastRawX != -1 && lastRawY != -1) {
            deltaY = lastRawY - event.getRawY();
            deltaX = lastRawX - event.getRawX();
        }
        // Slope is |dy/dx|; dy 30 and dx 10 give 3, which counts as steep. With deltaX 0 the slope
        // is infinite and steep, and with both deltas 0 it is NaN, which is not greater than 2.
        slope = Math.abs(deltaY/deltaX);
            float dx = deltaX/dm.xdpi*2.54f;
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = lastRawY = event.getRawY();
            lastRawX = event.getRawX();
    break;
        case MotionEvent.ACTION_UP:
            lastRawX = -1;
            lastRawY = -1;
    overTouchSlop = false;
    break;
        case MotionEvent.ACTION_MOVE:
            if (slope>2 || overTouchSlop) {
                
                if (!overTouchSlop && Math.abs(deltaY) < 100) {
                    // Returning false here skips the detector entirely for this event.
                    return false;
                }
                // From here on, the reference point follows the finger, so each delta covers a
                // single event.
                lastRawY = event.getRawY();
                lastRawX = event.getRawX();
                overTouchSlop = true;
            }
            break;
        }
        
        // The detector's result becomes the view's result; onDown returning true keeps the gesture
        // coming to this view.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (mListener == null) {
            
        } else {
            mListener.onDownPressed();
        }
        // Returns true even without a listener, so taps and flings are still tracked.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (mListener == null) {
            
        } else {
            mListener.onSingleTap();
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        // Scrolls are consumed without any action.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {

        if (mListener == null) {
            // Without a listener, flings are reported as not handled.
            return false;
        }
        
        // For example, vx = -800 and vy = 200 gives onSwipe(1), and rightward speeds above 100
        // give -1. Horizontal speeds between -100 and 100 report nothing but still return true.
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            if (velocityX > 100) {
                mListener.onSwipe(-1);                
            } else if (velocityX < -100) {                
                mListener.onSwipe(1);
            }
        }
        
        return true;
    }
    
    /**
     * 触点控制监听器
     * 接受左右滑动、单击事件。
     */
    public interface TouchControlListener {
        /**
         * 单击事件
         */
        void onSingleTap();
        
        /**
         * 滑动事件
         */
        void onSwipe(int direction);
        
		/**
         * 按下事件
         */
        void onDownPressed();
    }
}
