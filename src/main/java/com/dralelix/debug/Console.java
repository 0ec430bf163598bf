package com.dralelix.debug;

import android.text.TextUtils;
import android.util.Log;

import com.dralelix.ads.AdsBuildConfig;
import com.dralelix.ads.simple.Simpleton;

/**
 * The SDK's log. Errors always print; debug and info lines print only in log mode, which
 * AdsBuildConfig.DEBUG or Simpleton.logMode() (alpha users) turns on.
 */
public class Console {
    public static final String TAG = "hippo_sdk";

    private static final int CODE_ERROR_EVENT = 1;
    private static final int CODE_ERROR = 1002;

    private static boolean isLogMode() {
        return AdsBuildConfig.DEBUG || Simpleton.isLogMode();
    }

    /**
     * Codes: 1 an error event, 1000 a step, 1001 a result, 1002 an error, 1003 an engine created.
     */
    public static void console(int code, String... messages) {
        String msg = code + "|" + TextUtils.join("|", messages);
        if (code == CODE_ERROR || code == CODE_ERROR_EVENT) {
            Log.e(TAG, msg);
        } else if (isLogMode()) {
            Log.i(TAG, msg);
        }
    }

    public static void logD(String msg) {
        logD(TAG, msg);
    }

    public static void logD(String tag, String msg) {
        if (isLogMode()) {
            Log.d(tag, msg);
        }
    }

    public static void logI(String msg) {
        logI(TAG, msg);
    }

    public static void logI(String tag, String msg) {
        if (isLogMode()) {
            Log.i(tag, msg);
        }
    }

    public static void logE(String msg) {
        logE(TAG, msg);
    }

    public static void logE(String tag, String msg) {
        Log.e(tag, msg);
    }
}
