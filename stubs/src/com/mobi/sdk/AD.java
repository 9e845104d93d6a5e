// Stand-in for the Altamob ad SDK (com.mobi.sdk): called members only; no ad ever fills.
package com.mobi.sdk;

public abstract class AD {
	public abstract String getTitle();

	public abstract String getDesc();

	public abstract String getIcon_url();

	public abstract String getCover_url();
}
