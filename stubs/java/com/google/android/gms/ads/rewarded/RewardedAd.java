package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for Google Mobile Ads' rewarded ad (see MobileAds). show() opens the ad, grants the
 * reward and closes it, as no video plays; a shown ad is spent.
 */
public class RewardedAd {
    private final Context mContext;
    private final String mAdUnitId;
    private boolean mLoaded;
    private boolean mShown;

    public RewardedAd(Context context, String adUnitId) {
        mContext = context;
        mAdUnitId = adUnitId;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        final int answer = AdRequest.answer(mContext, mAdUnitId);
        AdRequest.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = answer == AdRequest.LOADED;
                if (mLoaded) {
                    callback.onRewardedAdLoaded();
                } else {
                    callback.onRewardedAdFailedToLoad(answer);
                }
            }
        });
    }

    /**
     * Ignores the activity and never reports ERROR_CODE_APP_NOT_FOREGROUND, while the SDK shows
     * the ad from that activity and fails with that code for an app in the background.
     */
    public void show(Activity activity, final RewardedAdCallback callback) {
        final boolean ready = mLoaded && !mShown;
        final int error = mShown ? RewardedAdCallback.ERROR_CODE_AD_REUSED : RewardedAdCallback.ERROR_CODE_NOT_READY;
        mShown |= ready;
        AdRequest.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    callback.onRewardedAdFailedToShow(error);
                    return;
                }
                callback.onRewardedAdOpened();
                callback.onUserEarnedReward(new RewardItem() {
                });
                callback.onRewardedAdClosed();
            }
        });
    }
}
