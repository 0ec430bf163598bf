package com.dralelix.analytics;

import android.app.Application;
import android.content.Context;

import java.util.Map;

/**
 * One analytics platform, fed by AnalyticsManager.
 */
public interface IAnalytics {
    void init(Application app, Context context, String appId, String appKey);

    void setAppVersion(String versionName);

    void setChannel(String channel);

    void sendCustomEvent(String eventName, Map<String, String> keyValuePairs);

    void sendCustomEvent(String source, String type, String platform);

    void toShow(String source, String type, String platform);

    void adShow(String source, String type, String platform);

    void adClick(String source, String type, String platform);
}
