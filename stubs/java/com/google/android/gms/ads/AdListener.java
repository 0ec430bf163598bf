package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad listener (see MobileAds).
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
