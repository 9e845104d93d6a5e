// Stand-in for the CloudTech (CloudMobi) ad SDK (com.cloudtech.ads.core): called members only; no ad ever fills.
package com.cloudtech.ads.core;

public class CTNative {
	private final String errorsMsg;

	CTNative(String errorsMsg) {
		this.errorsMsg = errorsMsg;
	}

	public String getErrorsMsg() {
		return errorsMsg;
	}

	public boolean isLoaded() {
		return false;
	}
}
