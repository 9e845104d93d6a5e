/*
 * Represents an ad failure as a numeric code plus message, with three shared instances for no
 * fill, a bad config and an unknown ad type, and toString joins code and message for logging.
 */
package com.cydelor.ad;

import java.util.Locale;

@SuppressWarnings("unused")
public class AdError2 {
	public static AdError2 NO_FILL          = new AdError2(1,"No fill."); 
	public static AdError2 CONFIG_ERROR     = new AdError2(2,"Ad Config error.");
	public static AdError2 UNKNOWN_AD_TYPE  = new AdError2(3,"Unknown AD type.");
	
	private int code = -1;
	private String message = "Unknown";

	public AdError2(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return String.format(Locale.US,"UFOTO Ad Error: %d: %s", code, message);
	}
}
