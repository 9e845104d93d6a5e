// Stand-in for the MoPub SDK (com.mopub): called members only; no ad ever fills.
package com.mopub.nativeads;

public class ViewBinder {
	final int layoutId;

	private ViewBinder(int layoutId) {
		this.layoutId = layoutId;
	}

	public static class Builder {
		private final int layoutId;

		public Builder(int layoutId) {
			this.layoutId = layoutId;
		}

		public ViewBinder build() {
			return new ViewBinder(layoutId);
		}
	}
}
