package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Stand-in for Google Mobile Ads' native ad loader (see MobileAds). A loaded ad goes to the native
 * listener only; a failure to the AdListener.
 */
public final class AdLoader {
    private final Builder mBuilder;

    private AdLoader(Builder builder) {
        mBuilder = builder;
    }

    /**
     * The request argument is ignored in this stub: AdRequest.answer decides the outcome from the
     * context and ad unit id alone, whereas Google Mobile Ads sends the request to its servers.
     */
    public void loadAd(AdRequest request) {
        final int answer = AdRequest.answer(mBuilder.mContext, mBuilder.mAdUnitId);
        AdRequest.post(new Runnable() {
            @Override
            public void run() {
                if (answer == AdRequest.LOADED) {
                    mBuilder.mNativeListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd("Ad " + mBuilder.mAdUnitId));
                } else {
                    mBuilder.mAdListener.onAdFailedToLoad(answer);
                }
            }
        });
    }

    public static final class Builder {
        private final Context mContext;
        private final String mAdUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener mNativeListener;
        private AdListener mAdListener;

        public Builder(Context context, String adUnitId) {
            mContext = context;
            mAdUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            mNativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
