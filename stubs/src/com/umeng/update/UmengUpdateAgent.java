// Stand-in for the Umeng update SDK's UmengUpdateAgent (com.umeng.update). There is no update server here: a check
// finds no update (status 1) unless a test has handed one in through setUpdate. As with the SDK, the answer comes
// later on the main thread, so a listener set right after update() receives it.
package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;
	private static UpdateResponse update;

	/** For tests: the checks from now on find this update; null means none. */
	public static void setUpdate(UpdateResponse response) {
		update = response;
	}

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(update != null ? 0 : 1, update);
				}
			}
		});
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/**
	 * Ignored; Umeng's own update dialog never appears.
	 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** Opens the app's page in the store, where the new version is. */
	public static void startDownload(Context context, UpdateResponse response) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
	}
}
