/*
 * Application subclass that loads the native libraries. In onCreate it starts analytics with debug
 * mode on and fills the shared AppState with the application context and whether DeviceUtil
 * reports the device as supported. The nested CrashHandler reports an uncaught exception with a
 * toast and then ends the process.
 */
package com.melnetor.faceeditor;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.melnetor.analytics.AnalyticsHub;
import com.ixtanex.hz.selfportrait.util.DeviceUtil;
import com.ixtanex.hz.selfportrait.util.ToastHelper;

public class MainApplication extends com.torlanor.photoeditor.MainApplication {
	@SuppressWarnings("unused")
	public static final String TAG = "MainApplication";

	private CrashHandler mExpHandler = null;
	private static class CrashHandler implements Thread.UncaughtExceptionHandler {

		// Data Members
		private Context appContext = null;


		// constructer
		public CrashHandler(Context appContext) {
			this.appContext = appContext;
		}
		
		// public functions(implement UncaughtExceptionHandler)
		public void uncaughtException(Thread thread, Throwable ex) {
			reportCrash(ex);

			System.exit(1);
		}


		// private functions

		private void reportCrash(Throwable ex) {
			// A Toast needs a Looper thread, so a fresh thread prepares one and loops to show the
			// message. The 1000 ms sleep gives the toast time to appear before uncaughtException
			// calls System.exit.
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					ToastHelper.showMessageFormatted(appContext, Toast.LENGTH_LONG, "Error Exit", new Object[0]);
					Looper.loop();
				}
			}.start();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	static {
		System.loadLibrary("stlport_shared");
		System.loadLibrary("FacialOutline");
		System.loadLibrary("makeupengine");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		AnalyticsHub.init(this);
		AnalyticsHub.setDebugMode(true);
		AppState.getInstance().context = getApplicationContext();
		AppState.getInstance().faceEngineConfig = DeviceUtil.isSupported(getApplicationContext());
		mExpHandler = new CrashHandler(getApplicationContext());
	}
}
