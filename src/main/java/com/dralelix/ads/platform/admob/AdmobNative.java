package com.dralelix.ads.platform.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.dralelix.ads.base.AbsBaseAdViewRealize;
import com.dralelix.debug.Console;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdmobNative extends AbsBaseAdViewRealize {
    private UnifiedNativeAd mNativeAd;

    AdmobNative(String adType, String platform) {
        super(adType, platform);
    }

    @Override
    public boolean checkAdsIsReady() {
        boolean isReady = getAdLoadstate() == LOAD_STATE_LOADED && mNativeAd != null;
        Console.logD("check Admob Native is ready:" + isReady);
        return isReady;
    }

    @Override
    public void notifyToData(Object param) {

    }

    /**
     * A native ad is reported loaded by its own listener; the AdListener hears only failures.
     */
    @Override
    public void onLoad(String adunitID, int param) {
        AdLoader adLoader = new AdLoader.Builder(mContext, adunitID)
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        mNativeAd = unifiedNativeAd;
                        onAdLoadFinishEvent(getAdID());
                    }
                })
                .withAdListener(new AdmobAdListener(this))
                .build();
        Console.logI(Console.TAG, "|GP|开始加载:" + getAdShowType() + "|" + getAdID());
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the ad's headline in a plain view on the activity's content.
     */
    @Override
    public void onAttachToScreen(Context context) {
        if (context instanceof Activity && checkAdsIsReady()) {
            TextView adView = new TextView(context);
            adView.setText(mNativeAd.getHeadline());
            attachView((Activity) context, adView);
            onAdShowedEvent(getAdID());
        } else {
            Log.e("ads_sdk", "native ad not shown: it needs an activity and a loaded ad");
        }
    }

    @Override
    public void detachAd() {
        super.detachAd();
        mNativeAd = null;
    }
}
