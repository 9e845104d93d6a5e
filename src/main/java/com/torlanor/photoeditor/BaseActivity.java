/*
 * Base class for the app's activities. On creation it records the display size into the shared
 * AppConfig and creates a handler that passes posted messages back to dispatchMessage.
 * dispatchMessage uses numeric codes to start an activity for result, finish, stop keeping the
 * screen on, or show a toast. Pause and resume are reported to the analytics hub, and
 * startActivityForResult adds a slide transition.
 */
package com.torlanor.photoeditor;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.WindowManager;

import com.melnetor.analytics.AnalyticsHub;
import com.melnetor.util.LogUtil;
import com.melnetor.util.ToastUtil;
import com.melnetor.util.StreamUtil;

import java.lang.ref.WeakReference;

import com.camera360.selfieplus.R;

public class BaseActivity extends FragmentActivity {
	protected Typeface typeface = null;
	protected AppConfig appConfig = AppConfig.getInstance();
    public BaseActivity.MessageHandler messageHandler = null; 
	
    /**
     * Holds the activity only weakly, so queued messages do not keep a destroyed activity alive.
     * Messages that arrive after the activity is collected are dropped.
     */
    public static class MessageHandler extends Handler {
		private WeakReference<BaseActivity> activityRef = null;
    	
    	public MessageHandler(BaseActivity activity) {
			this.activityRef = new WeakReference<BaseActivity>(activity);
		}

    	public void handleMessage(Message msg) {
	    	BaseActivity activity = activityRef.get();
	    	if (activity != null) {
	    		activity.dispatchMessage(msg);
	    	}
	    }
    };
	
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Display display = getWindowManager().getDefaultDisplay();
    	// Written on every activity creation, so the shared size reflects the most recently
    	// created screen.
    	appConfig.screenWidth = display.getWidth();
    	appConfig.screenHeight = display.getHeight();
    	
    	// Created here, so posting messages or calling keepScreenOn or clearKeepScreenOn before
    	// onCreate would hit a null handler.
    	messageHandler = new MessageHandler(this);
	}
	
	protected void onPause() {
		AnalyticsHub.onActivityPause(this);
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		
		AnalyticsHub.onActivityResume(this);
	}

    public void finish() {
    	super.finish();
    }
    
	/**
	 * Calls the superclass finish directly, skipping any subclass override of finish.
	 */
	public void closeActivity() {
    	super.finish();
    }
	
    /**
     * Goes straight to the superclass, so unlike the override below it plays no slide animation.
     */
    public void launchActivityForResult(Intent intent, int requestCode) {
    	super.startActivityForResult(intent, requestCode);
    }
    
    public void startActivityForResult(Intent intent, int requestCode) {
    	super.startActivityForResult(intent, requestCode);
    	overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }
    
	protected void dispatchMessage(Message msg) {
		switch (msg.what) {
			// start an activity for result
			case 4097: {
				startActivityForResult((Intent) msg.obj, msg.arg1);
				break;
			}
			// close this activity
			case 4098: {
				finish();
				break;
			}
			// stop keeping the screen on
			case 4099: {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				break;
			}
			// show a toast
			case 4100:
				// arg1 carries the string resource and must be nonzero. arg2 is passed through as
				// the duration.
				StreamUtil.ensure(msg.arg1 != 0);
				if (msg.arg2 == 0) {
					msg.arg2 = 0;
				}
				ToastUtil.showResourceWithDuration(appConfig.context, msg.arg2, msg.arg1);
				break;
			default: {
				LogUtil.logError("BaseActivity", String.format("invalaid message %d", msg.what));
				// Unknown codes are logged and then fail the ensure check.
				StreamUtil.ensure(false);
				break;
			}
		}
	}
	
	protected void clearKeepScreenOn() {
		// Removes any pending 4099 message, so a queued clear does not run again after this call.
		messageHandler.removeMessages(4099);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	protected void keepScreenOn() {
		// Removing a pending 4099 message stops an earlier-posted clear from turning the flag off
		// after this call has set it.
		messageHandler.removeMessages(4099);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
