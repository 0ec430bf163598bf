/*
 * Decides each load itself: it never gives ERROR_CODE_NO_FILL, unlike the SDK's servers, and
 * isTestDevice is always false, where the SDK reports configured test devices.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for Google Mobile Ads' ad request (see MobileAds). answer() is the stand-in's own
 * decision for a load.
 */
public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;
    /** answer() for an ad that loads */
    public static final int LOADED = -1;

    private AdRequest() {
    }

    /** No test devices are added to a request here. */
    public boolean isTestDevice(Context context) {
        return false;
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /**
     * @return ERROR_CODE_INVALID_REQUEST for an empty ad unit id, ERROR_CODE_NETWORK_ERROR without a
     * connected network, else LOADED
     */
    public static int answer(Context context, String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return ERROR_CODE_INVALID_REQUEST;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? LOADED : ERROR_CODE_NETWORK_ERROR;
    }

    /** Ad callbacks arrive on the main thread. */
    public static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
