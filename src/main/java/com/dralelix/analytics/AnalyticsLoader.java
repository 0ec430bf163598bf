/*
 * Turns a list of analytics config entries into initialized analytics back ends and hands them to
 * AnalyticsManager. init is the entry point. createAnalytics walks the configs in order and skips
 * null or disabled ones. It matches each name case-insensitively and also requires
 * ClassUtil.classExist for that name, then constructs and initializes the matching implementation
 * with the config's appId and appKey.
 */
package com.dralelix.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.dralelix.debug.Console;
import com.dralelix.util.ClassUtil;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsLoader {

    /**
     * The application is passed as the manager's context, together with the created list, which is
     * null when no configs were given.
     */
    public static void init(List<AnalyticsConfig> analyticsConfigList, Application application, Context context) {
        AnalyticsManager.init(application, createAnalytics(analyticsConfigList, application, context));
    }

    private static List<IAnalytics> createAnalytics(List<AnalyticsConfig> analyticsConfigList, Application application, Context context) {
        // A null or empty list yields null rather than an empty list, so the manager receives no
        // instances.
        if (analyticsConfigList == null || analyticsConfigList.size() == 0) {
            Console.logE(Console.TAG, "Analytics Configs is null");
            return null;
        }

        List<IAnalytics> result = new ArrayList<>();
        AnalyticsConfig config;
        for (int index = 0; index < analyticsConfigList.size(); index++) {
            config = analyticsConfigList.get(index);
            if (config == null || !config.enabled) {
                Log.e(Console.TAG, "AnalyticsLoader createAnalytics warning:" + ((config == null) ? "" : config.name) + " mConfig is null or enable is false");
                // A null or disabled entry is skipped; the entries after it are still created.
                continue;
            }

            IAnalytics analytics = null;

            // Only the Fire and Umeng branches build an instance. A matching GA, Ali, Flurry or
            // Leech entry leaves analytics null, so nothing is added for it. Each instance is
            // initialized before it joins the result.
            if ("GA".equalsIgnoreCase(config.name) && ClassUtil.classExist("GA")) {
            } else if ("Ali".equalsIgnoreCase(config.name) && ClassUtil.classExist("Ali")) {
            } else if ("Fire".equalsIgnoreCase(config.name) && ClassUtil.classExist("Fire")) {
                analytics = new FireAnalyticsImpl();
                analytics.init(application, context, config.appId, config.appKey);
            } else if ("Flurry".equalsIgnoreCase(config.name) && ClassUtil.classExist("Flurry")) {
            } else if ("Umeng".equalsIgnoreCase(config.name) && ClassUtil.classExist("Umeng")) {
                analytics = new UmengAnalticsImpl();
                analytics.init(application, context, config.appId, config.appKey);
            } else if ("Leech".equalsIgnoreCase(config.name)) {
            }

            if (analytics != null) {
                result.add(analytics);
            }
        }

        return result;
    }

}
