package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Mobile Ads (not served): no ad service is reached. Ads answer from the call:
 * an empty ad unit id is an invalid request, no network a network error, otherwise the ad loads.
 */
public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
        // Only logs the id; nothing is initialized.
        Log.i("MobileAds", "initialized with " + applicationCode);
    }
}
