/*
 * Ad event listener that keeps the context it is given and takes no action on any callback,
 * returning at once for every error code when a load fails.
 */
package com.dalnevel.stickarcherlib;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class ToastAdListener extends AdListener {
  private Context mContext;

  public ToastAdListener(Context context) {
    this.mContext = context;
  }

  @Override
  public void onAdLoaded() {
  }

  @Override
  public void onAdFailedToLoad(int errorCode) {
    switch (errorCode) {
      default:
        return;
    }
  }

  @Override
  public void onAdOpened() {
  }

  @Override
  public void onAdClosed() {
  }

  @Override
  public void onAdLeftApplication() {
  }
}
