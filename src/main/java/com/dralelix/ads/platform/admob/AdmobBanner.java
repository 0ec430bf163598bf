package com.dralelix.ads.platform.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.dralelix.ads.base.AbsBaseAdViewRealize;
import com.dralelix.debug.Console;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdmobBanner extends AbsBaseAdViewRealize {
    private AdView mAdView;

    AdmobBanner(String adType, String platform) {
        super(adType, platform);
    }

    @Override
    public boolean checkAdsIsReady() {
        boolean isReady = getAdLoadstate() == LOAD_STATE_LOADED;
        Console.logD("check Admob Banner is ready:" + isReady);
        return isReady;
    }

    @Override
    public void notifyToData(Object param) {

    }

    @Override
    public void onLoad(String adunitID, int param) {
        mAdView = new AdView(mContext);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(adunitID);
        mAdView.setAdListener(new AdmobAdListener(this));
        Console.logI(Console.TAG, "|GP|开始加载:" + getAdShowType() + "|" + getAdID());
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * A banner shows on the activity's content at mBannerPosition.
     */
    @Override
    public void onAttachToScreen(Context context) {
        if (context instanceof Activity && mAdView != null && checkAdsIsReady()) {
            attachView((Activity) context, mAdView);
            onAdShowedEvent(getAdID());
        } else {
            Log.e("ads_sdk", "banner not shown: it needs an activity and a loaded ad");
        }
    }

    @Override
    public void detachAd() {
        super.detachAd();
        mAdView = null;
    }
}
