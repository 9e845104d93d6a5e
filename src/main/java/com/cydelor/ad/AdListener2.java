package com.cydelor.ad;

/**
 * Listener for getting notifications from an ad.
 */
@SuppressWarnings("unused")
public interface AdListener2 {
	/**
	 * Called when ad is loaded.
	 *
	 * @param ad the ad that is loaded.
	 */
	void onAdLoaded(Ad2 ad);

	/**
	 * Called when an ad is failed to be loaded.
	 *
	 * @param e        the error that caused the ad to fail to load.
	 */
	void onAdFailed(AdError2 e);

	/**
	 * Called when the user clicked on an ad.
	 */
	void onAdClicked(Ad2 ad);

}
