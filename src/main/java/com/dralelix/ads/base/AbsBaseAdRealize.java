package com.dralelix.ads.base;

import android.content.Context;

import com.dralelix.analytics.AnalyticsManager;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad unit of one platform. The platform's callbacks call the on...Event methods, which keep
 * the load state, send the analytics events and tell the listener.
 */
public abstract class AbsBaseAdRealize {
    public static final int LOAD_STATE_NONE = 0;
    public static final int LOAD_STATE_FAILED = 1;
    public static final int LOAD_STATE_SHOWED = 2;
    public static final int LOAD_STATE_CLOSED = 3;
    public static final int LOAD_STATE_LOADED = 4;

    protected Context mContext;
    public AbsBaseAdViewRealize.BannerPosition mBannerPosition;

    private final String mAdType;
    private final String mPlatform;
    private String mAdId;
    private String mEventName;
    private InsideAdEventListener mListener;
    private volatile int mLoadState = LOAD_STATE_NONE;

    protected AbsBaseAdRealize(String adType, String platform) {
        mAdType = adType;
        mPlatform = platform;
    }

    public void init(Context context, String adId) {
        mContext = context;
        mAdId = adId;
    }

    public void setAdEventListener(String eventName, InsideAdEventListener listener) {
        mEventName = eventName;
        mListener = listener;
    }

    public String getAdID() {
        return mAdId;
    }

    public String getAdShowType() {
        return mAdType;
    }

    /**
     * @return LOAD_STATE_LOADED (4) once an ad is loaded and not yet shown
     */
    public int getAdLoadstate() {
        return mLoadState;
    }

    public abstract boolean checkAdsIsReady();

    public abstract void notifyToData(Object param);

    public abstract void onLoad(String adId, int param);

    public abstract void onAttachToScreen(Context context);

    public void detachAd() {
        mLoadState = LOAD_STATE_NONE;
    }

    public void onAdLoadFinishEvent(String adId) {
        mLoadState = LOAD_STATE_LOADED;
        sendAdEvent(AnalyticsManager.EVENT_HP_SDK_AD_LOAD, "success");
        if (mListener != null) {
            mListener.onAdLoaded(mEventName, adId);
        }
    }

    public void onAdErrorEvent(int errorCode, String errorMsg) {
        mLoadState = LOAD_STATE_FAILED;
        sendAdEvent(AnalyticsManager.EVENT_HP_SDK_AD_LOAD, "failed|" + errorCode + "|" + errorMsg);
        if (mListener != null) {
            mListener.onAdError(mEventName, errorCode, errorMsg);
        }
    }

    public void onAdShowedEvent(String adId) {
        mLoadState = LOAD_STATE_SHOWED;
        AnalyticsManager.adShow(mEventName, mAdType, mPlatform);
        if (mListener != null) {
            mListener.onAdShowed(mEventName, adId);
        }
    }

    public void onAdClosedEvent(String adId) {
        mLoadState = LOAD_STATE_CLOSED;
        sendAdEvent(AnalyticsManager.EVENT_HP_SDK_AD_CLOSED, "success");
        if (mListener != null) {
            mListener.onAdClosed(mEventName, adId);
        }
    }

    public void onVideoPlayEnd(String adId) {
        sendAdEvent(AnalyticsManager.EVENT_HP_SDK_AD_REPORT, "rewarded");
        if (mListener != null) {
            mListener.onAdRewarded(mEventName, adId);
        }
    }

    private void sendAdEvent(String event, String status) {
        Map<String, String> infos = new HashMap<>();
        infos.put("platform", mPlatform);
        infos.put("type", mAdType);
        infos.put("ad_id", mAdId);
        infos.put("status", status);
        AnalyticsManager.sendCustomEvent(AnalyticsManager.COMMON_EVENT, event, infos);
    }
}
