// Stand-in for the MoPub SDK (com.mopub): called members only; no ad ever fills.
package com.mopub.mobileads;

public enum MoPubErrorCode {
	NO_FILL
}
