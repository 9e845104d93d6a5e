// Stand-in for the MoPub SDK (com.mopub): called members only; no ad ever fills.
package com.mopub.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UrlHandler {
	private UrlHandler() {
	}

	public void handleUrl(Context context, String url) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (ActivityNotFoundException e) {
		}
	}

	public static class Builder {
		/**
		 * Actions are ignored here; MoPub's handler acts only on matching URLs.
		 */
		public Builder withSupportedUrlActions(UrlAction first, UrlAction... others) {
			return this;
		}

		public UrlHandler build() {
			return new UrlHandler();
		}
	}
}
