// Stand-in for the Altamob ad SDK (com.mobi.sdk): called members only; no ad ever fills.
package com.mobi.sdk;

public class ADError {
	public int errorCode;
	private final String message;

	ADError(int errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
