/*
 * Stand-in for the Google Mobile Ads SDK's AdListener (stubs/play-services-ads): the ad service is
 * not rebuilt here. It carries only the callbacks that ToastAdListener overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
