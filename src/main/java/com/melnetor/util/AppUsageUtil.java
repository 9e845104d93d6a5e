/*
 * Keeps app-usage counters in SharedPreferences and shows the app's small dialogs: filter-unlock
 * and new-filter notices, a rating prompt, and progress dialogs that cover background work.
 * checkFilterUnlock and removeNewFilter share one preferences file holding unlock flags and a
 * semicolon-separated list of new filter names. recordLaunch, resetRatingCount and
 * showRatingDialog share a second file holding the seven-day launch count, and recordTotalLaunch
 * and recordCapture share a third. The runWith methods show a non-cancelable dialog on the calling
 * thread and run the given Runnable on a new thread. From a finally block they then post the
 * dismissal through the caller's Handler; in the save-progress case this happens only once the
 * animation has also finished.
 */
package com.melnetor.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;
import android.view.View;

import com.melnetor.ads.NativeAdManager;
import com.melnetor.ads.SaveProgressBar;
import com.melnetor.ads.ShareAdsView;
import com.melnetor.analytics.AnalyticsHub;
import com.melnetor.collage.CollageLibrary;
import com.melnetor.filter.FilterManager;
import com.camera360.selfieplus.R;
import com.cydelor.video.VideoView;
import com.umeng.fb.FeedbackAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class AppUsageUtil {
	/**
	 * Told which filter checkFilterUnlock has just unlocked: 0 for the Princess unlock, 1 for the
	 * Believe unlock.
	 */
	public interface UnlockListener {
		void onUnlocked(int id);
	}
	
	public interface NewFilterDismissListener {
		void onNewFilterDismissed();
	}
	
	public interface UnlockDismissListener {
		void onUnlockDismissed();
	}
	
	/**
	 * The button only dismisses the dialog, and the listener is called from the dismiss listener,
	 * so it fires however the dialog closes, including back or an outside touch.
	 */
	public static void showUnlockDialog(Context context, final UnlockDismissListener listener) {
		final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
		dialog.setContentView(R.layout.filter_unlock_dialog);
		dialog.findViewById(R.id.btn_get_it).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.onUnlockDismissed();
				
			}
		});
		dialog.show();
	}
	
	/**
	 * Same pattern as showUnlockDialog, with the new-filter layout and listener.
	 */
	public static void showNewFilterDialog(Context context, final NewFilterDismissListener listener) {
		final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
		dialog.setContentView(R.layout.new_filter_dialog);
		dialog.findViewById(R.id.btn_get_it).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.onNewFilterDismissed();
				
			}
		});
		dialog.show();
	}
	
	/**
	 * The date is formatted in the default time zone, and the year, month and day must all match
	 * one fixed calendar day, so this is true on that single day only.
	 */
	private static boolean isValentineDay() {
		long current = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date =  sdf.format(new Date(current));
		
		String[] values = date.split("-");
		
		boolean flag = (values[0].equals("2016") && values[1].equals("02") && values[2].equals("14"));
		return flag;
	}
	
	/**
	 * Called on each filter launch. The first call only seeds the counters (total count 1, no
	 * unlocks) and returns without unlocking anything. Later calls reapply stored unlocks, bump
	 * the counters and may unlock one filter, telling the listener before the commit.
	 */
	public static void checkFilterUnlock(Context context, UnlockListener listener) {
		SharedPreferences sp = context.getSharedPreferences("isFilterUnlocked", Context.MODE_PRIVATE);
		long last = sp.getLong("lastFilterLaunchTime", 0);
		Editor editor = sp.edit();
		
		if (last == 0) {
			editor.putLong("lastFilterLaunchTime", System.currentTimeMillis());
			editor.putInt("launchFilterCount", 1);
			
			editor.putBoolean("isFilterUnlocked", false);
			
			if (sp.getString("newFilterNameList", "").equals("")) {
				editor.putString("newFilterNameList", "null;");
			}
			
			editor.commit();
			return;
		}
		
		// The FilterManager hide calls are repeated for flags already stored, so their effect is
		// restored on every launch after the first.
		boolean flag = sp.getBoolean("isFilterUnlocked", false);
		if (flag) {
			FilterManager.hidePrincess();
		}
		
		boolean loveFlag = sp.getBoolean("isLoveFilterUnlocked", false);
		if (loveFlag) {
			FilterManager.hideBelieve();
		}
		
		long current = System.currentTimeMillis();
		// Example: the seeding call stores 1, so the second call makes the count 2 and the twelfth
		// call reaches 12.
		int count = sp.getInt("launchFilterCount", 1) + 1;
		int dayCount = sp.getInt("launchFilterCountByDay", 1);
		// The day streak is measured in whole 24-hour periods since the last launch. One period
		// adds a day, zero leaves the count alone, and two or more store 1. Example: a launch at
		// 10:00 followed by one at 09:00 the next day is 23 hours apart, so it counts as the same
		// day.
		if (isNextDay(last, current)) {
			dayCount = dayCount + 1;
			editor.putInt("launchFilterCountByDay", dayCount);
		} else if (!isSameDay(last, current)) {
			editor.putInt("launchFilterCountByDay", 1);
		}
		
		editor.putInt("launchFilterCount", count);
		editor.putLong("lastFilterLaunchTime", current);
		
		// Princess unlocks when 12 total launches or a day count of 3 is reached and it is not yet
		// unlocked. Otherwise the Believe unlock is tried, so at most one filter unlocks per call.
		if (!((count >= 12 || dayCount >= 3) && !flag)) {
			if (isValentineDay() && !loveFlag) {
				FilterManager.hideBelieve();
				listener.onUnlocked(1);
				editor.putBoolean("isLoveFilterUnlocked", true);
				// Each name is appended with a trailing semicolon so removeNewFilter can split the
				// list on it.
				editor.putString("newFilterNameList", sp.getString("newFilterNameList", "") + "Believe;");
			}
		} else {
			FilterManager.hidePrincess();
			listener.onUnlocked(0);
			editor.putBoolean("isFilterUnlocked", true);
			editor.putString("newFilterNameList", sp.getString("newFilterNameList", "") + "Princess;");
		}
		
		editor.commit();
	}
	
	/**
	 * Rebuilds the list, keeping every entry not equal to name, each followed by a semicolon.
	 * Example: "null;Princess;" with name Princess becomes "null;". Passing Moon first removes
	 * Moonlight through a recursive call, which commits before this call reads the list.
	 */
	public static void removeNewFilter(Context context, String name) {
		if (name.equals("Moon"))
			removeNewFilter(context, "Moonlight");
		SharedPreferences sp = context.getSharedPreferences("isFilterUnlocked", Context.MODE_PRIVATE);
		String value = sp.getString("newFilterNameList", "");
		String[] values = value.split(";");
		String res = "";
		for (int i = 0; i < values.length; ++i) {
			if (!values[i].equals(name)) {
				res = res + values[i] + ";";
			}
		}
		
		sp.edit().putString("newFilterNameList", res).commit();
	}
	
	/**
	 * Reapplies the stored unlock for collage type 1: if its flag is already set, unlockCollage
	 * writes it again and reloads the collage library.
	 */
	public static void checkCollageUnlock(Context context){
		int unlockCollageType = 1;
		if (isCollageUnlocked(context, unlockCollageType)) {
			unlockCollage(context, unlockCollageType);
		}
	}
	
	/**
	 * Only type 1 is recognised; any other type returns false.
	 */
	public static boolean isCollageUnlocked(Context context, int unlockCollageType) {
		SharedPreferences sp = context.getSharedPreferences("isCollageUnlocked", Context.MODE_PRIVATE);
		boolean flag = false;
		switch (unlockCollageType) {
			case 1:
				flag = sp.getBoolean("isCollageFaceBookUnlocked", false);
				break;
		}
		
		return flag;
	}
	
	/**
	 * Only type 1 writes a flag and reloads the library, after the commit; other types do nothing.
	 */
	public static void unlockCollage(Context context, int unlockCollageType) {
		SharedPreferences sp = context.getSharedPreferences("isCollageUnlocked", Context.MODE_PRIVATE);
		switch (unlockCollageType) {
		case 1: 
			sp.edit().putBoolean("isCollageFaceBookUnlocked", true).commit();
			CollageLibrary.getInstance(context).reload();
			break;
		}
	}
	
	/**
	 * Integer division of the elapsed milliseconds counts whole 24-hour periods, not calendar
	 * dates; isSameDay uses the same measure.
	 */
	private static boolean isNextDay(long last, long current) {
		// 86,400,000 fits in an int, so the int product is exact before it is widened to long.
		long dayMs = 1000 * 60 * 60 * 24;
		return (current - last) / dayMs == 1;
	}
	
	private static boolean isSameDay(long last, long current) {
		long dayMs = 1000 * 60 * 60 * 24;
		return (current - last) / dayMs == 0;
	}
	
	/**
	 * Counts launches for the rating prompt. The first call, or the first after resetRatingCount
	 * zeroes the time, stores count 1. Later calls add one only when fewer than eight whole days
	 * have passed, and they always store the current time as the last launch.
	 */
	public static void recordLaunch(Context context) {
		SharedPreferences sp = context.getSharedPreferences("likeapp20151130", Context.MODE_PRIVATE);
		long last = sp.getLong("lastlaunchtime", 0);
		Editor editor = sp.edit();
		if (last == 0) {
			editor.putLong("lastlaunchtime", System.currentTimeMillis());
			editor.putInt("launchCountIn7days", 1);
			editor.commit();
			return;
		}
		
		long current = System.currentTimeMillis();
		if (isWithinSevenDays(last, current)) {
			int count = sp.getInt("launchCountIn7days", 1) + 1;
			editor.putInt("launchCountIn7days", count);
		}
		editor.putLong("lastlaunchtime", current);
		editor.commit();
	}
	
	/**
	 * Example: 7 days 23 hours gives a quotient of 7, which is still within; 8 days gives 8, which
	 * is outside.
	 */
	public static boolean isWithinSevenDays(long last, long current) {
		long dayMs = 1000 * 60 * 60 * 24;
		return (current - last) / dayMs <= 7;
	}
	
	/**
	 * The key is today's local date in yyyy:MM:dd form, so each day gets its own flag in the
	 * caller's preferences; markToday writes the same key.
	 */
	public static boolean isTodayMarked(SharedPreferences sp) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd");
		String today = sdf.format(new Date(System.currentTimeMillis()));
		boolean res = sp.getBoolean(today, false);
		return res;
	}
	
	public static void markToday(SharedPreferences sp) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd");
		String today = sdf.format(new Date(System.currentTimeMillis()));
		Editor editor = sp.edit();
		editor.putBoolean(today, true);
		editor.commit();
	}
	
	/**
	 * Neither an outside touch nor an initial back press closes the dialog, so one of the three
	 * buttons ends it. Each button dismisses the dialog, performs its action and logs a page_event
	 * naming the button.
	 */
	public static void showRatingDialog(final Context context, boolean flag) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences("likeapp20151130", Context.MODE_PRIVATE);
		final Dialog dialog = new Dialog(context, R.style.Theme_dialog);
		dialog.setContentView(R.layout.rating_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes the first back press before default handling can cancel
				// the dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					return true;
				} else {
					return false;
				}
			}
		});
		dialog.findViewById(R.id.btn_no_thanks).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// No thanks restarts the seven-day count and raises the limit through
				// resetRatingCount.
				resetRatingCount(context);
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("click_button", "no");
				AnalyticsHub.logEventWithParams(context, "page_event", hashMap);
			}
		});
		dialog.findViewById(R.id.btn_feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Editor editor = sharedPreferences.edit();
				// likeappOk is stored before the network check, so it is set even when the
				// feedback screen cannot open.
				editor.putBoolean("likeappOk", true);
				editor.commit();
				if (isNetworkAvailable(context)) {
					new FeedbackAgent(context).startFeedbackActivity();
				} else {
					Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
				}
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("click_button", "feedback");
				AnalyticsHub.logEventWithParams(context, "page_event", hashMap);
			}
		});
		dialog.findViewById(R.id.btn_ok_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Editor editor = sharedPreferences.edit();
				editor.putBoolean("likeappOk", true);
				editor.commit();
				// hasNetworkOrToast already shows a message when offline; the catch covers a
				// device with no activity that handles market: links.
				if (hasNetworkOrToast(context)) {
					try {
						Uri url = Uri.parse("market://details?id="+context.getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, url);
						context.startActivity(intent);
					} catch (ActivityNotFoundException activityNotFoundException) {
						Toast.makeText(context, R.string.no_app_store, Toast.LENGTH_SHORT).show();
					}
				}
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("click_button", "sure");
				AnalyticsHub.logEventWithParams(context, "page_event", hashMap);
			}
		});
		dialog.show();
	}
	
	/**
	 * Returns the result of isNetworkAvailable and, when it is false, shows the no_connection
	 * string through ToastUtil.
	 */
	public static boolean hasNetworkOrToast(Context context) {
		boolean res = isNetworkAvailable(context);
		if (!res) {
			ToastUtil.showResource(context, R.string.no_connection);
		}
		return res;
	}
	
	/**
	 * Zeroing lastlaunchtime makes the next recordLaunch take its first-run path and store count
	 * 1. The limit grows by 2 while it is below 8: the default 4 becomes 6, then 8, and then stays
	 * at 8.
	 */
	public static void resetRatingCount(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("likeapp20151130", Context.MODE_PRIVATE);
		int oldLimit = sharedPreferences.getInt("limitlaunchlength", 4);
		int newLimit = (oldLimit < 8) ? oldLimit + 2 : oldLimit;
		Editor editor = sharedPreferences.edit();
		editor.putLong("lastlaunchtime", 0);
		editor.putInt("launchCountIn7days", 0);
		editor.putInt("limitlaunchlength", newLimit);
		editor.commit();
	}
	
	/**
	 * True when any reported network is CONNECTED. A missing manager, a missing network list or
	 * any exception gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);      
			if (connectivityManager != null) {
				NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
				if (networkInfo != null) {
					for (int i = 0; i < networkInfo.length; ++i) {
						if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
			return false;
		} catch (Exception exception) {
			return false;
		}
	}
	
	/**
	 * Never reset by this class: each call adds one launch, and the day count grows when the local
	 * calendar date differs from the last launch. The log lines read the values back after the
	 * commit.
	 */
	public static void recordTotalLaunch(Context context) {
		SharedPreferences sp = context.getSharedPreferences("TotalLaunchCount", Context.MODE_PRIVATE);
		long last = sp.getLong("LastLaunchTime", 0);
		Editor editor = sp.edit();
		if (last == 0) {
			editor.putLong("LastLaunchTime", System.currentTimeMillis());
			editor.putInt("TotalLaunchCount", 1);
			editor.putInt("TotalLaunchDayCount", 1);
			editor.commit();
		} else {
			long current = System.currentTimeMillis();
			if (isDifferentDay(last, current)) {
				int count = sp.getInt("TotalLaunchDayCount", 0) + 1;
				editor.putInt("TotalLaunchDayCount", count);
			}
			int count = sp.getInt("TotalLaunchCount", 0) + 1;
			editor.putInt("TotalLaunchCount", count);
			editor.putLong("LastLaunchTime", current);
			editor.commit();
		}
		Log.d("TOTAL_LAUNCH_COUNT", "TOTAL_LAUNCH_COUNT:" + sp.getInt("TotalLaunchCount", 233));
		Log.d("TOTAL_LAUNCH_COUNT", "TOTAL_LAUNCH_DAY_COUNT:" + sp.getInt("TotalLaunchDayCount", 233));
	}
	
	/**
	 * Compares formatted local dates, so 23:59 and 00:01 the next day count as different days
	 * although under 24 hours passed, unlike isSameDay.
	 */
	private static boolean isDifferentDay(long last, long current) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd");
		Date formerDate = new Date(last);
		Date currentDate = new Date(current);

		return !(sdf.format(formerDate).equals(sdf.format(currentDate)));
	}
	
	/**
	 * Shares the total-launch preferences file but has no seeding step; a missing key reads as 0,
	 * so the first call stores 1.
	 */
	public static void recordCapture(Context context) {
		SharedPreferences sp = context.getSharedPreferences("TotalLaunchCount", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		int count = sp.getInt("TotalCaptureCount", 0) + 1;
		editor.putInt("TotalCaptureCount", count);
		editor.commit();
		Log.d("TOTAL_LAUNCH_COUNT", "TOTAL_CAPTURE_COUNT:" + sp.getInt("TotalCaptureCount", 233));
	}
	
	/**
	 * Runs task on the worker thread and, from finally, posts dismissTask to the given handler, so
	 * the dialog is dismissed even when task throws. dismissTask skips the dismiss if the activity
	 * is finishing or the dialog has no window.
	 */
	private static class DismissingTask implements Runnable {
		private final Activity activity;
		private final Dialog dialog;
		private final Handler handler;
		private final Runnable task;

		private final Runnable dismissTask = new Runnable() {
			@Override
			public void run() {
				if ((!activity.isFinishing()) && (dialog.getWindow() != null))
					dialog.dismiss();
			}
		};
		
		public DismissingTask(Activity activity, Runnable task, Dialog dialog, Handler handler) {
			this.dialog = dialog;
			this.task = task;
			this.handler = handler;
			this.activity = activity;
		}

		@Override
		public void run() {
			try {
				task.run();
			} finally {
				handler.post(dismissTask);
			}
		}
	}
	
	/**
	 * Call on the UI thread, since the dialog is shown here before the worker starts. It cannot be
	 * cancelled, so it stays up until DismissingTask posts its dismissal.
	 */
	public static void runWithDialog(final Activity activity, final Runnable runnable, final Handler handler) {
		final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
		dialog.setContentView(R.layout.camera_panel_progress);
		dialog.setCancelable(false);
		dialog.show();
		
		new Thread(new DismissingTask(activity, runnable, dialog, handler)).start();
	}
	
	/**
	 * Like runWithDialog, but the dialog shows a save animation and an ad. listener is called once
	 * both the work and the animation have finished, just before the dismissal is posted.
	 */
	public static void runWithSaveProgress(final Activity activity, final Runnable runnable, final Handler handler, final SaveProgressBar.SaveProgressListener listener) {
		final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
		dialog.setContentView(R.layout.save_progress_dialog);
		dialog.setCancelable(false);
		dialog.show();
		
		new Thread(new AdCallbackProgressTask(activity, runnable, dialog, handler, listener)).start();
	}
	
	/**
	 * Waits for two events, the save task and the progress-bar animation. Whichever finishes
	 * second calls the listener and dismisses the dialog. progressDone and runFinished record
	 * which one finished first; both are read and set under the task's lock.
	 */
	private static class AdCallbackProgressTask implements Runnable {
		private final Dialog dialog;
		private final Activity activity;
		private final Handler handler;
		private final Runnable task;
		
		/**
		 * Guarded by this task's monitor; each flag is set by the side that finishes and read by
		 * the other side.
		 */
		private boolean progressDone = false;
		private boolean runFinished = false;
		private ShareAdsView adsView;
		
		private SaveProgressBar progressBar;
		private SaveProgressBar.SaveProgressListener callback;

		private final Runnable dismissTask = new Runnable() {
			@Override
			public void run() {
				if ((!activity.isFinishing()) && (dialog.getWindow() != null))
					dialog.dismiss();
			}
		};
		
		/**
		 * Runs on the thread that calls runWithSaveProgress, before the worker starts, so both
		 * bars are already animating when task runs. The dialog's own bar and the bar inside the
		 * ad view are both started here.
		 */
		public AdCallbackProgressTask(Activity activity, Runnable task, Dialog dialog, Handler handler, final SaveProgressBar.SaveProgressListener listener) {
			this.dialog = dialog;
			this.task = task;
			this.handler = handler;
			this.activity = activity;
			this.callback = listener;
			
			this.adsView = (ShareAdsView)this.dialog.findViewById(R.id.sav_ads_view);
			this.adsView.getProgressBar().setVisibility(View.VISIBLE);
			this.adsView.getProgressBar().start();
			
			this.progressBar = (SaveProgressBar)this.dialog.findViewById(R.id.spb_save_progress_bar);
			this.progressBar.reset();
			
			// Completion of the dialog's own bar takes part in the handoff described above.
			this.progressBar.setCallback(new SaveProgressBar.SaveProgressListener() {
				@Override
				public void onComplete() {
					synchronized (AdCallbackProgressTask.this) {
						if (runFinished) {
							listener.onComplete();
							
							AdCallbackProgressTask.this.handler.post(dismissTask);
						}
						progressDone = true;
					}
				}
			});
			this.progressBar.start();
			
			// When the ad shows, the dialog's bar is hidden and stopped. The ad view's bar then
			// reports completion through a second callback that uses the same handoff.
			NativeAdManager.load(176, this.adsView.getViewBinder(), new NativeAdManager.AdShownListener() {
				
				@Override
				public void onShown() {
					adsView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					progressBar.stop();
					adsView.getProgressBar().setCallback(new SaveProgressBar.SaveProgressListener() {
						@Override
						public void onComplete() {
							synchronized (AdCallbackProgressTask.this) {
								if (runFinished) {
									listener.onComplete();
									
									AdCallbackProgressTask.this.handler.post(dismissTask);
								}
								progressDone = true;
							}
						}
					});
				}
			});
		}
		
		@Override
		public void run() {
			try {
				task.run();
			} finally {
				// If the animation already finished, this thread completes the handoff. Otherwise
				// onComplete does it later, when it sees runFinished; the lock lets only one of
				// the two see the other done.
				synchronized (this) {
					if (progressDone) {
						callback.onComplete();
						
						handler.post(dismissTask);
					}
					runFinished = true;
				}
			}
		}
		
	}
	
	/**
	 * Unlike AdCallbackProgressTask, this class starts no animation. Both bars move only through
	 * onProgress, which the caller drives, and the dismissal is posted as soon as task ends.
	 */
	private static class AdProgressTask implements VideoView.SaveProgressListener, Runnable {
		private final Dialog dialog;
		private final Activity activity;
		private final Handler handler;
		private final Runnable task;
		
		private ShareAdsView adsView;
		private SaveProgressBar progressBar;
		
		private final Runnable dismissTask = new Runnable() {
			@Override
			public void run() {
				if ((!activity.isFinishing()) && (dialog.getWindow() != null))
					dialog.dismiss();
			}
		};
	
		public AdProgressTask(Activity activity, Runnable task, Dialog dialog, Handler handler) {
			this.dialog = dialog;
			this.task = task;
			this.handler = handler;
			this.activity = activity;
			
			this.adsView = (ShareAdsView)this.dialog.findViewById(R.id.sav_ads_view);
			this.adsView.getProgressBar().setVisibility(View.VISIBLE);
			
			this.progressBar = (SaveProgressBar)this.dialog.findViewById(R.id.spb_save_progress_bar);
			this.progressBar.reset();
			
			NativeAdManager.load(176, this.adsView.getViewBinder(), new NativeAdManager.AdShownListener() {
				
				@Override
				public void onShown() {
					adsView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				}
			});
		}
		
		@Override
		public void run() {
			try {
				task.run();
			} finally {
				handler.post(dismissTask);
			}
		}
		
		@Override
		public void onProgress(final int progress) {
			// Skips the update once the activity is finishing or the dialog window is gone. The
			// view updates go through runOnUiThread, so they run on the UI thread whichever thread
			// reports progress.
			if ((!activity.isFinishing()) && (dialog.getWindow() != null) && progressBar != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressBar.setProgress(progress);
						adsView.getProgressBar().setProgress(progress);
					}
				});
			}
		}
	}
	
	/**
	 * Returns the task itself as the progress listener; whatever the caller hands it to moves both
	 * bars through onProgress.
	 */
	public static VideoView.SaveProgressListener runWithAdProgress(final Activity activity, final Runnable runnable, final Handler handler) {
		final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
		dialog.setContentView(R.layout.save_progress_dialog);
		dialog.setCancelable(false);
		dialog.show();

		AdProgressTask adProgressTask = new AdProgressTask(activity, runnable, dialog, handler);
		new Thread(adProgressTask).start();
		
		return adProgressTask;
	}
}
