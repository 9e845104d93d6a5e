// Stand-in for the MoPub SDK (com.mopub): called members only; no ad ever fills.
package com.mopub.nativeads;

public enum NativeErrorCode {
	NETWORK_NO_FILL
}
