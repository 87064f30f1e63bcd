package com.zennozo.fullscientificcalculator;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Class for Admobs' Ads {@link com.google.android.gms.ads.InterstitialAd} and {@link com.google.android.gms.ads.AdView}
 */

public class Ads {

	/**
	 * Parent class for {@link com.zennozo.fullscientificcalculator.Ads.Banner} and {@link com.zennozo.fullscientificcalculator.Ads.Interstitial}.
	 * Use for ads management purposes
	 */
	private static class Ad {
		/**
		 * Both fields are static, so Banner and Interstitial share one attempt counter and one
		 * shown flag; building either subclass resets them for both.
		 */
		private static int loadAttempts = 0;
		static boolean showedAd = false;

		Ad(){
			loadAttempts = 0;
			showedAd = false;
		}

		/**
		 * Adds to load attempts counter
		 */
		public static void addLoadAttempt(){
			loadAttempts++;
		}

		/**
		 * Marks ad as shown
		 */
		public static void show(){
			showedAd = true;
		}

		/**
		 * @return whether the ad is shown
		 */
		public static boolean adShown(){
			return showedAd;
		}

		/**
		 * @return loadAttempts
		 */
		public static int getLoadAttempts() {
			return loadAttempts;
		}
	}

	/**
	 * Static methods for a banner {@link com.google.android.gms.ads.AdView}
	 */
	public static class Banner extends Ad{

		private static boolean paused = false;

		private Banner(){
			paused = false;
		}

		/**
		 * Pause ad.
		 */
		public static void pauseAd(final AdView adView){
			adView.pause();
			paused = true;
	
		}

		/**
		 * Resume ad.
		 */
		public static void resume(final AdView adView){
			adView.resume();
			paused = false;

		}

		/**
		 * Show ad.
		 */
		public static void show(AdView adView, AdRequest adRequest){
			// The attempt is counted and the ad marked shown as soon as the load is requested.
			// Nothing here waits for the load to succeed.
			addLoadAttempt();
			adView.loadAd(adRequest);
			show();

		}
		/**
		 * @return whether the ad is paused/invisible/inactive
		 */
		public static boolean isPaused(){
			return paused;
		}

	}
	/**
	 * Static methods for an interstitial Ad object
	 */
	public static class Interstitial extends Ad{

		private Interstitial(){
		}

		/**
		 * Show ad.
		 */
		public static void show(InterstitialAd interstitialAd){
			// The counter and the flag are the same ones Banner uses, so an interstitial shown
			// here also makes Banner's adShown() true.
			addLoadAttempt();
			interstitialAd.show();
			show();//marks the ad as shown
		}
	}
}
