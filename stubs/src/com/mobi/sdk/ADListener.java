// Stand-in for the Altamob ad SDK (com.mobi.sdk): called members only; no ad ever fills.
package com.mobi.sdk;

import java.util.List;

public interface ADListener {
	void onLoaded(List<AD> ads, String placementId);

	void onError(ADError error, String placementId);

	void onShowed(AD ad, String placementId);

	void onClick(AD ad, String placementId);
}
