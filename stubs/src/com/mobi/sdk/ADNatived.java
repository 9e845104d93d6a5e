// Stand-in for the Altamob ad SDK (com.mobi.sdk): called members only; no ad ever fills.
package com.mobi.sdk;

import android.content.Context;
import android.view.View;

import com.facebook.ads.AdChoicesView;

public class ADNatived {
	private final String placementId;

	public ADNatived(Context context, String placementId, int count) {
		this.placementId = placementId;
	}

	public void loadAd(ADListener listener) {
		listener.onError(new ADError(1, "No fill"), placementId);
	}

	public void registerViewForInteraction(AD ad, View view) {
	}

	public Object getMetaNatived(AD ad) {
		return null;
	}

	public AdChoicesView getAdChoicesView(AD ad, boolean expandable) {
		return null;
	}

	public void destroy() {
	}
}
