package com.cydelor.share;

import com.torlanor.photoeditor.R;

/**
 * Resource ids of the share screens, taken from the app's generated R.
 */
public final class ShareResources {
	public static final class string {
		public static final int qq_notinstall_alert = R.string.qq_notinstall_alert;
		public static final int facebook_notinstall_alert = R.string.facebook_notinstall_alert;
		public static final int instagram_notinstall_alert = R.string.instagram_notinstall_alert;
		public static final int twitter_notinstall_alert = R.string.twitter_notinstall_alert;
		public static final int wechat_notinstall_alert = R.string.wechat_notinstall_alert;
		public static final int share_send_to = R.string.share_send_to;
		public static final int share_facebook = R.string.share_facebook;
		public static final int share_instagram = R.string.share_instagram;
		public static final int share_twitter = R.string.share_twitter;
		public static final int share_wechat = R.string.share_wechat;
		public static final int share_wechat_moments = R.string.share_wechat_moments;
		public static final int share_other = R.string.share_other;
	}

	public static final class drawable {
		public static final int share_twitter = R.drawable.share_twitter;
		public static final int share_facebook = R.drawable.share_facebook;
		public static final int share_instagram = R.drawable.share_instagram;
		public static final int share_wechat = R.drawable.share_wechat;
		public static final int share_wechat_moments = R.drawable.share_wechat_moments;
		public static final int share_other = R.drawable.share_other;
	}

	public static final class layout {
		public static final int share_item = R.layout.share_item;
		public static final int share_activity = R.layout.share_activity;
	}

	public static final class id {
		public static final int icon_image = R.id.icon_image;
		public static final int icon_txt = R.id.icon_txt;
		public static final int share_grid = R.id.share_grid;
		public static final int share_home = R.id.share_home;
		public static final int share_done = R.id.share_done;
		public static final int share_ads_view = R.id.share_ads_view;
	}
}
