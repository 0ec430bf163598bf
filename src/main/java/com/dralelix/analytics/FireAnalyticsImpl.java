/*
 * Firebase Analytics back end for AnalyticsManager. The FirebaseAnalytics instance and context are
 * static, so every FireAnalyticsImpl shares one instance, created with collection enabled on the
 * first init that gets a non-null context. The three-string methods call checkInit to create the
 * instance lazily from a stored context, then log a SELECT_CONTENT event whose parameters are
 * built from their arguments. The map variant logs the event under its own name, with a version
 * and a scene added. setAppVersion and setChannel reuse the three-string sendCustomEvent with
 * BASE_INFO as the content type.
 */
package com.dralelix.analytics;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dralelix.Core;
import com.dralelix.report.ReportManager;
import com.dralelix.debug.Console;

import java.util.Map;

public class FireAnalyticsImpl implements IAnalytics {

    private static final int ANALYTICS_VER_NULL = 0x000;
    private static final int ANALYTICS_VER_APP = 0x001;
    private static final int ANALYTICS_VER_SDK = 0x002;
    private static final int ANALYTICS_VER_APP_SDK = 0x003;
    /**
     * This is fixed to the app-plus-SDK form, so this class's getVerCode yields the app version
     * code, an underscore and Core.BASE_VERSION, for example 57_12. That differs from
     * AnalyticsManager's own prefix.
     */
    private static final int ANALYTICS_VER_CODE = ANALYTICS_VER_APP_SDK;
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static Context mContext;


    /**
     * app, appId and appKey are not read. A null context returns early without storing anything,
     * and repeat calls only replace the stored context.
     */
    @Override
    public void init(Application app, Context context, String appId, String appKey) {
        if (context == null) {
            Console.logE(Console.TAG, "FireAnalyticsImpl init context is null");
            return;
        }
        mContext = context;
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        }
    }

    private String getVerCode(Context context) {
        String verCode = "";
        switch (ANALYTICS_VER_CODE) {
            case ANALYTICS_VER_APP:
                verCode = getAppVersion(context);
                break;
            case ANALYTICS_VER_NULL:
                verCode = "";
                break;
            case ANALYTICS_VER_SDK:
                verCode = Integer.toString(Core.BASE_VERSION);
                break;
            case ANALYTICS_VER_APP_SDK:
                verCode = getAppVersion(context) + "_" + Core.BASE_VERSION;
                break;
        }
        return verCode;
    }

    private String getAppVersion(Context context) {
        String versionCode = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi;
            if (Core.getContext() != null) {
                pi = pm.getPackageInfo(Core.getContext().getPackageName(), 0);
            } else {
                pi = pm.getPackageInfo(context.getPackageName(), 0);
            }

            versionCode += pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;

    }

    @Override
    public void setAppVersion(String versionName) {
        // The version becomes the item name of a SELECT_CONTENT event with content type BASE_INFO
        // and item id ver.
        sendCustomEvent("BASE_INFO", "ver", versionName);
    }

    @Override
    public void setChannel(String channel) {
        ///< 上报Channel的信息

        sendCustomEvent("BASE_INFO", "Channel", channel);

    }

    @Override
    public void sendCustomEvent(String eventName, Map<String, String> keyValuePairs) {
        // This prefix comes from AnalyticsManager.getVerCode, not from this class. Because
        // sdk_version is put after the caller's entries, it overwrites any sdk_version key in the
        // map. game_scene falls back to hippo_default when ReportManager.HIPPO_ADSCENE is null or
        // empty.
        final String verCode = AnalyticsManager.getVerCode(mContext);
        final Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : keyValuePairs.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        bundle.putString("sdk_version", verCode);
        bundle.putString("game_scene", TextUtils.isEmpty(ReportManager.HIPPO_ADSCENE) ? "hippo_default" : ReportManager.HIPPO_ADSCENE);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * The three strings map onto Firebase's content type, item id and item name parameters, and
     * each value already carries AnalyticsManager's prefix.
     */
    @Override
    public void sendCustomEvent(String source, String type, String platform) {
        checkInit();
        if (mFirebaseAnalytics == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, source);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, type);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, platform);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    public void toShow(final String source, final String type, final String platform) {
        checkInit();
        if (mFirebaseAnalytics == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The content type joins type, source and this class's verCode. Because AnalyticsManager
        // has already prefixed type and source, the version appears more than once, for example
        // 12_1.2.0_banner_12_1.2.0_home_57_12.
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type + '_' + source + '_' + getVerCode(mContext));
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ad_toshow");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    public void adShow(final String source, final String type, final String platform) {
        checkInit();
        if (mFirebaseAnalytics == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type + '_' + source + '_' + getVerCode(mContext));
        // The item id carries the platform after ad_showed, so each platform is logged as its own
        // item.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ad_showed" + '_' + platform);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    public void adClick(final String source, final String type, final String platform) {
        checkInit();
        if (mFirebaseAnalytics == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type + '_' + source + '_' + getVerCode(mContext));
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ad_click" + '_' + platform);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Creates the shared instance lazily when a context was stored but no instance exists yet.
     * Without a stored context the callers find the instance null and return.
     */
    private void checkInit() {
        if (mFirebaseAnalytics == null
                && mContext != null) {
            init(null, mContext, null, null);
        }
    }
}
