// Plain stand-in for the Google Mobile Ads request; it carries no data.
package com.google.android.gms.ads;

/**
 * An empty ad request, made with {@link Builder}.
 */
public class AdRequest {
	private AdRequest() {
	}

	/**
	 * Builds an empty {@link AdRequest}.
	 */
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
