/*
 * Base class for the app's activities. On creation it reports to analytics, writes the screen size
 * into the shared AppState, and creates a handler through which other code can ask the activity to
 * act on the main thread. Pause and resume are forwarded to AnalyticsHub. Every call to
 * startActivityForResult(Intent, int) plays the slide transition.
 */
package com.melnetor.faceeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.melnetor.analytics.AnalyticsHub;
import com.melnetor.util.LogUtil;
import com.ixtanex.hz.selfportrait.util.AppUtils;
import com.ixtanex.hz.selfportrait.util.ToastHelper;

import java.lang.ref.WeakReference;

public class BaseActivity extends Activity {

	protected AppState appState = AppState.getInstance();

	public ActivityHandler handler = null;
	
	public static class ActivityHandler extends Handler {
		/**
		 * Held weakly so queued messages do not keep a finished activity alive; messages that
		 * arrive after it is collected are dropped.
		 */
		private WeakReference<BaseActivity> activityRef = null;

		public ActivityHandler(BaseActivity activity) {
			activityRef = new WeakReference<BaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseActivity activity = activityRef.get();
			if (activity != null)
				activity.dispatchMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AnalyticsHub.onActivityCreate(this);

		Display display = getWindowManager().getDefaultDisplay();
		// Each created activity overwrites the shared screen size with its default display's
		// dimensions.
		appState.screenWidth = display.getWidth();
		appState.screenHeight = display.getHeight();

		handler = new ActivityHandler(this);
	}

	@Override
	protected void onPause() {
		AnalyticsHub.onActivityPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsHub.onActivityResume(this);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}

	protected void dispatchMessage(Message msg) {
		// Message layout by what: 4097 starts obj as an Intent with arg1 as the request code. 4100
		// shows the string resource in arg1 for duration arg2. 4101 and 4102 run the Runnable in
		// obj behind a progress indicator. An unknown code is logged and fails an assertion.
		switch (msg.what) {
		case 4097: // start activity
			startActivityForResult((Intent) msg.obj, msg.arg1);
			break;

		case 4098: // close activity
			finish();
			break;

		case 4099: // release keep-screen-on
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;

		case 4100: // show toast
			AppUtils.assertTrue(msg.arg1 != 0);
			if (msg.arg2 == 0)
				msg.arg2 = Toast.LENGTH_SHORT;
			ToastHelper.showMessageResWithDuration(appState.context,	msg.arg2, msg.arg1);
			break;

		case 4101: // run task with progress
			AppUtils.assertTrue(msg.obj instanceof Runnable);
			AppUtils.runWithProgress(this, null, getResources().getString(R.string.edt_dlg_wait), (Runnable) msg.obj, handler);
			break;
		case 4102: // run task behind a progress dialog
			AppUtils.assertTrue(msg.obj instanceof Runnable);
			Dialog dialog = new Dialog(this, R.style.Theme_dialog);
			dialog.setContentView(R.layout.camera_panel_progress);
			dialog.show();
			final Runnable task = (Runnable)msg.obj;
			// Posting the task 50 ms later on this handler lets the main thread draw the dialog
			// before the task, which runs on that same thread, occupies it. The dialog is
			// dismissed right after the task returns.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					task.run();
					dialog.dismiss();
				}
			}, 50);
			break;
		default:
			LogUtil.warn("BaseActivity", "invalaid message %d", msg.what);
			AppUtils.assertTrue(false);
		}
	}

}
