/*
 * Wraps an Admob rewarded ad. onLoad creates a RewardedAd for the unit ID and loads it with
 * adLoadCallback, which sends success and failure to the base class's load-finish and error
 * events. onAttachToScreen needs an Activity, taken from the argument or else from mContext, and
 * shows the ad with adCallback. That callback turns open, close, reward and display-failure into
 * shown, closed, video-end and error events. Readiness is read from the base load state, so the
 * expected order is onLoad, then the load event, then attach.
 */
package com.dralelix.ads.platform.admob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.dralelix.ads.base.AbsBaseAdRealize;
import com.dralelix.debug.Console;

public class AdmobRewardedVideo extends AbsBaseAdRealize {

    private RewardedAd rewardedAd;
    /**
     * Created once per instance and reused by every load; getAdID() is read when each callback
     * fires.
     */
    RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
            // Ad successfully loaded.
            Console.logD("GP ADs 加载成功，adsType is RewardedVideo, placementId is " + getAdID());
            onAdLoadFinishEvent(getAdID());
        }

        @Override
        public void onRewardedAdFailedToLoad(int errorCode) {
            // Ad failed to load.
            String msg = "unknown error";
            // Known request error codes map to short messages, and any other code keeps "unknown
            // error". The raw code is always passed on, so a no-fill result gives
            // onAdErrorEvent(ERROR_CODE_NO_FILL, "no fill").
            if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                Console.logE("Admob RewardVideo  FailedToLoad: internal error");
                msg = "internal error";
            } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                Console.logE("Admob RewardVideo  FailedToLoad: request is invalid");
                msg = "request is invalid";
            } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                Console.logE("Admob  RewardVideo FailedToLoad: no network");
                msg = "no network";
            } else if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                Console.logE("Admob RewardVideo  FailedToLoad: no fill");
                msg = "no fill";
            } else {
                Console.logE("Admob RewardVideo  FailedToLoad: unknown，errorCode:" + errorCode);
            }
            onAdErrorEvent(errorCode, msg);
        }
    };
    /**
     * Display callbacks fire only after rewardedAd.show is called from onAttachToScreen.
     */
    RewardedAdCallback adCallback = new RewardedAdCallback() {
        @Override
        public void onRewardedAdOpened() {
            // Ad successfully opened.
            Console.logD("|GP|显示广告|onRewardedAdOpened|"+getAdShowType()+"|"+getAdID());
            onAdShowedEvent(getAdID());
        }

        @Override
        public void onRewardedAdClosed() {
            // Ad closed.
            Console.logD("|GP|关闭广告|onRewardedAdClosed|"+getAdShowType()+"|"+getAdID());
            onAdClosedEvent(getAdID());
        }

        @Override
        public void onUserEarnedReward(RewardItem reward) {
            // User earned reward.
            Console.logD("|GP|发放奖励|onUserEarnedReward|"+getAdID());
            // Earning the reward is reported as the end of video play, separately from the later
            // close event.
            onVideoPlayEnd(getAdID());
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
            // Ad failed to display.
            Log.e("ads_sdk", "onRewardedAdFailedToShow error:" + errorCode);
            String msg = "unknown error";
            // Display failure codes come from RewardedAdCallback rather than AdRequest, so they
            // use their own message set. They still go through the same error event as load
            // failures.
            if (errorCode == RewardedAdCallback.ERROR_CODE_INTERNAL_ERROR) {
                msg = "internal error";
                Console.logE("Admob RewardVideo  FailedToLoad: internal error");
            } else if (errorCode == RewardedAdCallback.ERROR_CODE_AD_REUSED) {
                msg = "the rewardVideo ad used";
                Console.logE("Admob RewardVideo  FailedToLoad: ads used");
            } else if (errorCode == RewardedAdCallback.ERROR_CODE_NOT_READY) {
                msg = "ad no loaded";
                Console.logE("Admob  RewardVideo FailedToLoad: rewardVideo ad not ready");
            } else if (errorCode == RewardedAdCallback.ERROR_CODE_APP_NOT_FOREGROUND) {
                msg = "app not foreground";
                Console.logE("Admob RewardVideo  FailedToLoad: app not foreground");
            } else {
                Console.logE("Admob RewardVideo  FailedToLoad: unknown，errorCode:" + errorCode);
            }
            onAdErrorEvent(errorCode, msg);
        }
    };

    public AdmobRewardedVideo(String adType,String platform) {
        super(adType,platform);
    }

    @Override
    public boolean checkAdsIsReady() {
        boolean isReady = getAdLoadstate() == LOAD_STATE_LOADED;
        Console.logD("check Admob RewardVideo is ready:" + isReady);

        return isReady;
    }


    @Override
    public void notifyToData(Object param) {

    }

    @Override
    public void onAttachToScreen(Context context) {
        // The passed context is preferred; mContext is the fallback. If neither is an Activity,
        // activity stays null and the show below is skipped.
        Activity activity = null;
        if(context instanceof Activity){
            activity = (Activity) context;
        }else if(mContext instanceof Activity){
            activity = (Activity) mContext;
        }else {
            Log.e("ads_sdk","This context is not activity");
        }
        // Showing needs an Activity, a created ad and a loaded state together. Otherwise only a
        // log line is written and no error event is raised.
        if (activity != null && rewardedAd != null && checkAdsIsReady()){
            rewardedAd.show(activity, adCallback);
        }else {
            Log.e("ads_sdk","rewardedAd not show, This context must be activity");
        }
    }


    @Override
    public void onLoad(String adunitID, int param) {
        // Each call replaces rewardedAd, so a later show uses the newest ad object with the same
        // shared callbacks.
        rewardedAd = new RewardedAd(mContext,adunitID);
        Console.logI(Console.TAG,"|GP|开始加载:"+getAdShowType()+"|"+getAdID()+", adLoadCallback is null :"+(adLoadCallback==null));
        AdRequest adRequest = new AdRequest.Builder().build();
        rewardedAd.loadAd(adRequest, adLoadCallback);
        // Runs right after the load starts and only logs whether Admob treats this device as a
        // test device.
        Console.logE("request.isTestDevice():"+adRequest.isTestDevice(mContext));
    }
    @Override
    public void detachAd() {
    }
}
