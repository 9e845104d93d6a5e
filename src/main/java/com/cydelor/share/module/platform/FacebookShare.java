/*
 * Builds ACTION_SEND intents tied to the Facebook app's package and starts them from the given
 * activity. Photos are inserted into the media store to get a URI, videos pass their URI as given,
 * and both carry a hashtag caption. The text share first checks that the app is installed and
 * shows an alert otherwise.
 */
package com.cydelor.share.module.platform;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.cydelor.share.R;
import com.cydelor.share.helper.AlertHelper;
import com.melnetor.util.StreamUtil;

/**
 * Shares through the Facebook app's share intent.
 */
public class FacebookShare {
	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

	/**
	 * The bitmap goes to the media store first, so that Facebook can read it by its URI.
	 */
	public static void sharePhoto(Bitmap bitmap, Activity activity) {
		String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "share", null);
		// insertImage returns null when the store could not take the image; then nothing is
		// started.
		if (url != null) {
			shareStream(activity, "image/*", Uri.parse(url));
		}
	}

	public static void shareVideo(Uri uri, Activity activity) {
		shareStream(activity, "video/*", uri);
	}

	/**
	 * Shares the app's store link.
	 */
	public static void share(Activity activity) {
		if (StreamUtil.isPackageInstalled(activity, FACEBOOK_PACKAGE)) {
			Intent intent = newIntent("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.camera360.selfieplus");
			activity.startActivity(intent);
		} else {
			AlertHelper.show(activity, activity.getString(R.string.facebook_notinstall_alert));
		}
	}

	private static void shareStream(Activity activity, String type, Uri uri) {
		Intent intent = newIntent(type);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_TEXT, "#Selfie360");
		activity.startActivity(intent);
	}

	private static Intent newIntent(String type) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type);
		// setPackage sends the intent straight to that one app instead of offering a chooser.
		intent.setPackage(FACEBOOK_PACKAGE);
		return intent;
	}
}
