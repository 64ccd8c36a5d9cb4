/*
 * Stand-in for the Google Mobile Ads SDK's AdView (stubs/play-services-ads): the ad service is not
 * rebuilt here. It is a plain view that the layout inflates; with no ad network behind it, every
 * request ends unfilled and the listener is told so.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	/** The error code that a request gets when no ad is there to fill it. */
	private static final int ERROR_CODE_NO_FILL = 3;

	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public AdListener getAdListener() {
		return adListener;
	}

	public void loadAd(AdRequest request) {
		if (adListener != null) adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
