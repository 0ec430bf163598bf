package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' interstitial (see MobileAds). show() opens the ad and, as no
 * screen is drawn, closes it at once; a shown ad is spent.
 */
public final class InterstitialAd {
    private final Context mContext;
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoading;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void loadAd(AdRequest request) {
        mLoading = true;
        // A missing ad unit id fails through onAdFailedToLoad here, whereas the SDK throws
        // IllegalStateException from loadAd.
        final int answer = AdRequest.answer(mContext, mAdUnitId);
        AdRequest.post(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                mLoaded = answer == AdRequest.LOADED;
                if (mLoaded) {
                    // Needs setAdListener to have been called first, while the SDK loads with no
                    // listener set.
                    mAdListener.onAdLoaded();
                } else {
                    mAdListener.onAdFailedToLoad(answer);
                }
            }
        });
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        AdRequest.post(new Runnable() {
            @Override
            public void run() {
                mAdListener.onAdOpened();
                mAdListener.onAdClosed();
            }
        });
    }
}
