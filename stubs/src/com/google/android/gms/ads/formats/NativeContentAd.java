// Stand-in for Google Mobile Ads (com.google.android.gms.ads): called members only; a load ends in
// no fill unless a test hands an ad to fill() first.
package com.google.android.gms.ads.formats;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is concrete so tests can build one; Google's NativeContentAd is abstract.
 */
public class NativeContentAd extends NativeAd {
	private final CharSequence headline;
	private final CharSequence body;
	private final CharSequence callToAction;
	private final Image logo;
	private final List<Image> images = new ArrayList<>();

	/** The content that a test hands to AdLoader.fill. */
	public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction, String logoUrl, String imageUrl) {
		this.headline = headline;
		this.body = body;
		this.callToAction = callToAction;
		this.logo = image(logoUrl);
		this.images.add(image(imageUrl));
	}

	private static Image image(final String url) {
		return new Image() {
			@Override
			public Uri getUri() {
				return Uri.parse(url);
			}
		};
	}

	public CharSequence getHeadline() {
		return headline;
	}

	public CharSequence getBody() {
		return body;
	}

	public CharSequence getCallToAction() {
		return callToAction;
	}

	public Image getLogo() {
		return logo;
	}

	public List<Image> getImages() {
		return images;
	}

	public void destroy() {
	}

	public interface OnContentAdLoadedListener {
		void onContentAdLoaded(NativeContentAd ad);
	}
}
