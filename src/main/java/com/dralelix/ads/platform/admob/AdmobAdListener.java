package com.dralelix.ads.platform.admob;

import com.dralelix.ads.base.AbsBaseAdRealize;
import com.dralelix.debug.Console;
import com.google.android.gms.ads.AdListener;

/**
 * Forwards AdMob's loaded, failed, opened and closed to its unit.
 */
class AdmobAdListener extends AdListener {
    private final AbsBaseAdRealize mAdRealize;

    AdmobAdListener(AbsBaseAdRealize adRealize) {
        mAdRealize = adRealize;
    }

    @Override
    public void onAdLoaded() {
        mAdRealize.onAdLoadFinishEvent(mAdRealize.getAdID());
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Console.logE(AdmobHelp.TAG, "|GP|" + mAdRealize.getAdShowType() + " failed to load, errorCode:" + errorCode);
        mAdRealize.onAdErrorEvent(errorCode, "Admob " + mAdRealize.getAdShowType() + " failed to load");
    }

    @Override
    public void onAdOpened() {
        mAdRealize.onAdShowedEvent(mAdRealize.getAdID());
    }

    @Override
    public void onAdClosed() {
        mAdRealize.onAdClosedEvent(mAdRealize.getAdID());
    }
}
