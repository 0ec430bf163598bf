/*
 * A TextView here, while the SDK's AdView is a ViewGroup that holds the ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' banner view (see MobileAds): once loaded it shows a plain
 * "Ad" box of its size.
 */
public class AdView extends TextView {
    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final int answer = AdRequest.answer(getContext(), mAdUnitId);
        AdRequest.post(new Runnable() {
            @Override
            public void run() {
                if (answer != AdRequest.LOADED) {
                    // Both callbacks need setAdListener to have been called first, while the SDK
                    // loads with no listener set.
                    mAdListener.onAdFailedToLoad(answer);
                    return;
                }
                float density = getResources().getDisplayMetrics().density;
                setMinWidth((int) (mAdSize.width * density));
                setMinHeight((int) (mAdSize.height * density));
                setGravity(Gravity.CENTER);
                setBackgroundColor(Color.rgb(255, 193, 7));
                setTextColor(Color.BLACK);
                setText("Ad");
                mAdListener.onAdLoaded();
            }
        });
    }
}
