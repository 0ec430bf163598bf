/*
 * Wraps an Admob interstitial. onLoad builds a fresh InterstitialAd for the unit ID with a shared
 * AdmobAdListener that reports events back to this object, and onAttachToScreen shows the ad only
 * once it has loaded.
 */
package com.dralelix.ads.platform.admob;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dralelix.ads.base.AbsBaseAdRealize;
import com.dralelix.debug.Console;

public class AdmobInterstitial extends AbsBaseAdRealize{
    private static String TAG = AdmobHelp.TAG;
    private boolean mLogFlag = AdmobHelp.isLOG;

    private AdmobAdListener mListener;
    private InterstitialAd mInterstitialAd;
    AdmobInterstitial(String adType,String platform) {
        super(adType,platform);
        // One listener is made per wrapper and is set on every ad object that onLoad creates.
        mListener = new AdmobAdListener(this);
    }

    @Override
    public boolean checkAdsIsReady() {
        // Readiness comes from the load state kept by the base class, not from
        // InterstitialAd.isLoaded().
        boolean isReady = getAdLoadstate() == LOAD_STATE_LOADED;
        Console.logD("check Admob Interstitial is ready:" + isReady);
        return isReady;
    }

    @Override
    public void notifyToData(Object param) {

    }


    @Override
    public void onLoad(String adunitID, int param) {
        // Each call replaces mInterstitialAd, dropping any earlier ad object and its load.
        mInterstitialAd = new InterstitialAd(mContext);
        mInterstitialAd.setAdUnitId(adunitID);
        mInterstitialAd.setAdListener(mListener);
        if(!mInterstitialAd.isLoading()){
            Console.logI(Console.TAG,"|GP|开始加载:"+getAdShowType()+"|"+getAdID());
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    @Override
    public void onAttachToScreen(Context context) {
        // Does nothing when no ad has been loaded, with no error event.
        if(mInterstitialAd!=null&&mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }
    }
    @Override
    public void detachAd() {
        // Clearing the reference before super.detachAd() turns later attach calls into no-ops
        // until onLoad runs again.
        if(mInterstitialAd !=null){
            mInterstitialAd =null;
        }
        super.detachAd();
    }

}
