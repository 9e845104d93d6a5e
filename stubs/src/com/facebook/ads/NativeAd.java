// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): called members only; no ad ever fills.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAd implements Ad {
	private AdListener listener;

	public NativeAd(Context context, String placementId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Reports no fill synchronously inside loadAd; the real SDK loads over the network and calls
	 * back later.
	 */
	public void loadAd() {
		if (listener != null) {
			listener.onError(this, AdError.NO_FILL);
		}
	}

	public boolean isAdLoaded() {
		return false;
	}

	public void registerViewForInteraction(View view) {
	}

	public void unregisterView() {
	}

	public void destroy() {
		listener = null;
	}

	public Image getAdIcon() {
		return null;
	}

	public Image getAdCoverImage() {
		return null;
	}

	public String getAdTitle() {
		return null;
	}

	public String getAdBody() {
		return null;
	}

	public String getAdCallToAction() {
		return null;
	}

	public static class Image {
		private final String url;

		public Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}
