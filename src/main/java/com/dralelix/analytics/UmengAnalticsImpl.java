package com.dralelix.analytics;

import android.app.Application;
import android.content.Context;

import com.dralelix.debug.Console;
import com.dralelix.util.AppUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Umeng-backed IAnalytics, started with the config's key and the app's channel. A three-string
 * call becomes an event named after its first argument, with the second as key of the third.
 */
public class UmengAnalticsImpl implements IAnalytics {
    private static Context mContext;

    @Override
    public void init(Application app, Context context, String appId, String appKey) {
        if (context == null) {
            Console.logE(Console.TAG, "UmengAnalticsImpl init context is null");
            return;
        }
        mContext = context;
        MobclickAgent.startWithConfigure(
                new MobclickAgent.UMAnalyticsConfig(context, appId, AppUtil.getAppChannel(context)));
    }

    @Override
    public void setAppVersion(String versionName) {
        sendCustomEvent("BASE_INFO", "ver", versionName);
    }

    @Override
    public void setChannel(String channel) {
        sendCustomEvent("BASE_INFO", "Channel", channel);
    }

    @Override
    public void sendCustomEvent(String eventName, Map<String, String> keyValuePairs) {
        MobclickAgent.onEvent(mContext, eventName, keyValuePairs);
    }

    @Override
    public void sendCustomEvent(String source, String type, String platform) {
        Map<String, String> values = new HashMap<>();
        values.put(type, platform);
        MobclickAgent.onEvent(mContext, source, values);
    }

    @Override
    public void toShow(String source, String type, String platform) {
        sendAdEvent("ad_toshow", source, type, platform);
    }

    @Override
    public void adShow(String source, String type, String platform) {
        sendAdEvent("ad_showed", source, type, platform);
    }

    @Override
    public void adClick(String source, String type, String platform) {
        sendAdEvent("ad_click", source, type, platform);
    }

    private void sendAdEvent(String eventName, String source, String type, String platform) {
        Map<String, String> values = new HashMap<>();
        values.put("source", source);
        values.put("type", type);
        values.put("platform", platform);
        MobclickAgent.onEvent(mContext, eventName, values);
    }
}
