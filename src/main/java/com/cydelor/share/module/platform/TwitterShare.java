/*
 * Shares a bundled drawable image, a promo line and a store link to the Twitter app through a send
 * intent. A single eagerly created instance is reached through getInstance(). The method returns
 * true once the activity is started. If the Twitter package is not installed, it shows a toast and
 * returns false.
 */
package com.cydelor.share.module.platform;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.melnetor.util.ToastUtil;
import com.cydelor.share.R;
import com.melnetor.util.StreamUtil;

public class TwitterShare {
	private static TwitterShare instance = new TwitterShare();

	public static TwitterShare getInstance() {
		return instance;
	}

	private TwitterShare() {
	}

	/**
	 * Shares the bundled Twitter image with a promo text through the Twitter app.
	 * 
	 * @param activity the calling activity
	 * @return true if the share was started, false if Twitter is not installed
	 */
	public boolean shareToTwitter(Activity activity) {
		if (StreamUtil.isPackageInstalled(activity, "com.twitter.android")) {
			// The image is addressed as an android.resource URI built from this app's package name
			// and the drawable's resource id.
			Uri bmpUri = Uri.parse("android.resource://"
					+ activity.getPackageName() + "/" + R.drawable.share_twitter);
			
			final Intent tweetIntent = new Intent(Intent.ACTION_SEND);
			tweetIntent.setType("image/*");

			PackageManager pm = activity.getPackageManager();
			List<ResolveInfo> resolveInfos = pm.queryIntentActivities(tweetIntent,
					PackageManager.MATCH_DEFAULT_ONLY);
			// The first image-send activity whose package starts with the Twitter package name
			// becomes the explicit target. If none matches, the intent stays implicit and the
			// system resolves it.
			for (ResolveInfo ri : resolveInfos) {
				if (ri.activityInfo.packageName.startsWith("com.twitter.android")) {
					tweetIntent.setClassName(ri.activityInfo.packageName,
							ri.activityInfo.name);
					break;
				}
			}
			tweetIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
			String shareText = ""  + "I find a cute selfie camera\uff01 #Selfie360 \n app Link:";

			tweetIntent.putExtra(Intent.EXTRA_TEXT, shareText + "https://play.google.com/store/apps/details?id=com.camera360.selfieplus");
			activity.startActivity(tweetIntent);
			return true;
		}
		ToastUtil.show(activity, activity.getString(R.string.twitter_notinstall_alert));
		return false;
	}
}
