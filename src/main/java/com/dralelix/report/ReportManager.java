package com.dralelix.report;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dralelix.ads.network.ApiUrls;
import com.dralelix.ads.network.BaseRequest;
import com.dralelix.debug.Console;
import com.dralelix.thread.CoreThreadManager;
import com.dralelix.util.GaidUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Uploads the events of alpha users to the ad server, with the device's GAID.
 */
public class ReportManager {
    /**
     * The game scene that analytics events carry; empty until the game sets one.
     */
    public static String HIPPO_ADSCENE = "";

    @SuppressLint("StaticFieldLeak")
    private static Context sContext;
    private static boolean sDebug;

    public static void init(Context context, boolean debug) {
        sContext = context;
        sDebug = debug;
    }

    /**
     * Sends nothing before init or for users that are not alpha users. The values are copied at
     * once; the request runs on a worker thread.
     */
    public static void reportByGoogleAdId(final int level, final String event, Map<String, String> values) {
        if (sContext == null || !ReportConfig.isAlphaUser()) {
            return;
        }
        final JSONObject valuesJson = new JSONObject(values);
        CoreThreadManager.runOnThread(new Runnable() {
            @Override
            public void run() {
                BaseRequest request = new BaseRequest(ApiUrls.UPLOAD_ALPHA_PATH, new BaseRequest.ResponseListener() {
                    @Override
                    public void onResponseSuccess(BaseRequest.Response response, JSONObject body) {
                        if (sDebug) {
                            Console.logD("report " + event + " sent");
                        }
                    }

                    @Override
                    public void onResponseFailure(Exception e) {
                        Console.logE("report " + event + " fail: " + e.getMessage());
                    }
                });
                request.addDataParam("event", event);
                request.addDataParam("level", level);
                request.addDataParam("gaid", GaidUtil.getGaid(sContext));
                request.addDataParam("values", valuesJson);
                request.sendRequest();
            }
        });
    }
}
