// Plain stand-in for the Google Mobile Ads interstitial; it shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * An interstitial that only counts how often it was asked to show.
 */
public class InterstitialAd {
	private int shown = 0;

	public InterstitialAd(Context context) {
	}

	public void show() {
		shown++;
	}
}
