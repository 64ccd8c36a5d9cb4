/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (stubs/play-services-ads): the ad service is
 * not rebuilt here, so a request carries nothing that a network would read.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	public static final class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
