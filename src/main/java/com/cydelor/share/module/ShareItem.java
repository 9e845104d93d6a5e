package com.cydelor.share.module;

import com.cydelor.share.ShareResources;

/**
 * Share targets; the id is the platform code that ShareHelper2.share takes.
 */
public enum ShareItem {
	WECHAT(65538, ShareResources.drawable.share_wechat, ShareResources.string.share_wechat),
	WECHAT_MOMENTS(65539, ShareResources.drawable.share_wechat_moments, ShareResources.string.share_wechat_moments),
	FACEBOOK(65544, ShareResources.drawable.share_facebook, ShareResources.string.share_facebook),
	TWITTER(65545, ShareResources.drawable.share_twitter, ShareResources.string.share_twitter),
	OTHER(65552, ShareResources.drawable.share_other, ShareResources.string.share_other),
	INSTAGRAM(65554, ShareResources.drawable.share_instagram, ShareResources.string.share_instagram);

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
		return new ShareItem[] { FACEBOOK, INSTAGRAM, TWITTER, WECHAT, WECHAT_MOMENTS, OTHER };
	}
}
