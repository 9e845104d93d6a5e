package com.cydelor.share.module;

import com.cydelor.share.R;

/**
 * Share targets; the id is the platform code that ShareHelper2.share takes.
 */
public enum ShareItem {
	/**
	 * Ids must stay the codes ShareHelper2.share expects; they are not ordinals and are not
	 * consecutive.
	 */
	WECHAT(65538, R.drawable.share_wechat, R.string.share_wechat),
	WECHAT_MOMENTS(65539, R.drawable.share_wechat_moments, R.string.share_wechat_moments),
	FACEBOOK(65544, R.drawable.share_facebook, R.string.share_facebook),
	TWITTER(65545, R.drawable.share_twitter, R.string.share_twitter),
	OTHER(65552, R.drawable.share_other, R.string.share_other),
	INSTAGRAM(65554, R.drawable.share_instagram, R.string.share_instagram);

	private final int id;
	private final int icon;
	private final int name;

	ShareItem(int id, int icon, int name) {
		this.id = id;
		this.icon = icon;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public int getIcon() {
		return icon;
	}

	public int getName() {
		return name;
	}

	/**
	 * The targets in the order the share grids show them.
	 */
	public static ShareItem[] sortedValues() {
		// Grid order differs from declaration order, so values() is not used for display.
		return new ShareItem[] { FACEBOOK, INSTAGRAM, TWITTER, WECHAT, WECHAT_MOMENTS, OTHER };
	}
}
