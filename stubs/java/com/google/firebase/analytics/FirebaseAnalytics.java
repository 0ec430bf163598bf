package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics (not served): no service is reached. Each event that collection
 * lets through is logged under the tag "FirebaseAnalytics" with its bundle.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics sInstance;
    /**
     * Starts enabled in each new process, while the real setting is kept across app launches.
     */
    private volatile boolean mCollectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (mCollectionEnabled) {
            Log.i("FirebaseAnalytics", name + " " + params);
        }
    }

    public static class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }
}
