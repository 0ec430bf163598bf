package com.google.android.gms.ads.formats;

/**
 * Stand-in for Google Mobile Ads' native ad (see MobileAds): its headline names its ad unit.
 */
public class UnifiedNativeAd {
    /**
     * This class is concrete with a public constructor, unlike the SDK's abstract UnifiedNativeAd.
     */
    private final String mHeadline;

    public UnifiedNativeAd(String headline) {
        mHeadline = headline;
    }

    public String getHeadline() {
        return mHeadline;
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
