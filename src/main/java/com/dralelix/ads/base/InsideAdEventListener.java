package com.dralelix.ads.base;

/**
 * Hears an ad unit's events, each with the event name the unit was created for.
 */
public interface InsideAdEventListener {
    void onAdLoaded(String eventName, String adId);

    void onAdError(String eventName, int errorCode, String errorMsg);

    void onAdShowed(String eventName, String adId);

    void onAdClosed(String eventName, String adId);

    void onAdRewarded(String eventName, String adId);
}
