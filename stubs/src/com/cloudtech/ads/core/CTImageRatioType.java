// Stand-in for the CloudTech (CloudMobi) ad SDK (com.cloudtech.ads.core): called members only; no ad ever fills.
package com.cloudtech.ads.core;

public enum CTImageRatioType {
	RATIO_19_TO_10
}
