/*
 * Holds the Google advertising id in a static cache. initGaid starts the fetch on a
 * CoreThreadManager worker, and getGaid both fills the cache and returns it. Until a fetch
 * succeeds, callers get "".
 */
package com.dralelix.util;

import android.content.Context;

import com.dralelix.debug.Console;
import com.dralelix.thread.CoreThreadManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The Google advertising id. It is fetched off the main thread, as the client requires, and is
 * empty until that fetch is done.
 */
public class GaidUtil {
    /**
     * volatile makes the id written by the worker thread visible to reads on other threads.
     */
    private static volatile String sGaid = "";

    public static void initGaid(final Context context) {
        CoreThreadManager.runOnThread(new Runnable() {
            @Override
            public void run() {
                getGaid(context);
            }
        });
    }

    public static String getGaid(Context context) {
        // The fetch repeats on every call while the cache is still empty, so a failed attempt is
        // retried on the next call.
        if (sGaid.isEmpty() && context != null) {
            try {
                // The client throws when called on the main thread. The catch below turns that
                // into a log line and an empty result.
                String id = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext()).getId();
                // A null id leaves the cache empty, so a later call tries again.
                if (id != null) {
                    sGaid = id;
                }
            } catch (Exception e) {
                Console.logE("get gaid fail: " + e.getMessage());
            }
        }
        return sGaid;
    }
}
