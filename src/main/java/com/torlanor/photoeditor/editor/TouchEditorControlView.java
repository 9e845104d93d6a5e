/*
 * Extends TouchControlView with a swipe callback. A fling that is more horizontal than vertical
 * and faster than 100 pixels per second is reported as -1 when it moves right and as 1 when it
 * moves left.
 */
package com.torlanor.photoeditor.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.torlanor.photoeditor.camera.TouchControlView;

public class TouchEditorControlView extends TouchControlView{
	  public interface OnSwipeListener {
	    public abstract void onSwipe(int direction);
	  }

	/**
	 * Null until set; while null every fling returns false and is left unconsumed.
	 */
	private OnSwipeListener swipeListener = null;

	  public void setTouchEditorControlListener(
	      OnSwipeListener listener) {
		  swipeListener = listener;
	  }
	  

	  public TouchEditorControlView(Context context) {
		    super(context);
		  }

		  
		  public TouchEditorControlView(Context context,AttributeSet attrs) {
			    super(context, attrs);
			  }

	  
	  
	  @Override
	  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
	      float velocityY) {

	    if (swipeListener == null) {
	      return false;
	    }
	    
	    // Example: velocityX -250 and velocityY 80 give onSwipe(1). Vertical flings and slow
	    // horizontal ones still return true but make no callback.
	    float absX = Math.abs(velocityX);
	    float absY = Math.abs(velocityY);
	    
	    if (absX > absY) {
	    	if (velocityX > 100) {
	    		swipeListener.onSwipe(-1);
	        } else if (velocityX < -100) {
	        	swipeListener.onSwipe(1);
	        }
	    }
	    return true;
	  }
}
