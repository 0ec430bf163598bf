/*
 * Adapts the Google Mobile Ads SDK to BaseAdEnginer. init runs the base setup and then
 * MobileAds.initialize with the app ID, and create maps an ad type string to the matching Admob
 * wrapper tagged with the platform name "GP".
 */
package com.dralelix.ads.platform.admob;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.dralelix.ads.base.AbsBaseAdRealize;
import com.dralelix.ads.base.BaseAdEnginer;

public class AdmobAdEnginer extends BaseAdEnginer{


    @Override
    public String getPlatformName() {
        return "GP";
    }

    @Override
    public void init(Context context, String appID) {
        super.init(context, appID);
        MobileAds.initialize(context, appID);
    }

    @Override
    public AbsBaseAdRealize create(String adtype) {
        // Any other type string falls through to null, so callers must check the result. A null
        // adtype makes the switch throw.
        switch (adtype){
            case "banner":
                return new AdmobBanner("banner",getPlatformName());
            case "native":
                return new AdmobNative("native",getPlatformName());
            case "interest":
                return new AdmobInterstitial("interest",getPlatformName());
            case "reward":
                return new AdmobRewardedVideo("reward",getPlatformName());
        }
        return null;
    }

    @Override
    public int getVersion() {
        return 0;
    }



}
