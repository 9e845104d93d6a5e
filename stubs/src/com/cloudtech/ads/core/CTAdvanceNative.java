// Stand-in for the CloudTech (CloudMobi) ad SDK (com.cloudtech.ads.core): called members only; no ad ever fills.
package com.cloudtech.ads.core;

import android.view.View;

public class CTAdvanceNative extends CTNative {
	CTAdvanceNative(String errorsMsg) {
		super(errorsMsg);
	}

	public void registeADClickArea(View view) {
	}

	public String getTitle() {
		return null;
	}

	public String getDesc() {
		return null;
	}

	public String getButtonStr() {
		return null;
	}

	public String getIconUrl() {
		return null;
	}

	public String getImageUrl() {
		return null;
	}

	public String getAdChoiceIconUrl() {
		return null;
	}

	public String getAdChoiceLinkUrl() {
		return null;
	}
}
