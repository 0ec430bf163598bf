package com.dralelix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.dralelix.debug.Console;
import com.dralelix.util.GaidUtil;

public class Core {

    public static final String BASE_VERSIONNAME = "2.3.0";
    /**
     * The integer form of BASE_VERSIONNAME, so "2.3.0" becomes 2300.
     */
    public static final int BASE_VERSION = 2300;

    @SuppressLint("StaticFieldLeak") //同进程生命周期
    private static Context context;

    /**
     * The context is stored even when null, so getContext returns whatever was last passed in.
     * GAID setup runs only for a non-null context, and its failures are logged rather than thrown.
     */
    public static void init(Context context) {
        Core.context = context;
        Log.i("hippo_sdk", "hippo-sdk-version:" + BASE_VERSION);
        Log.i("hippo_sdk", "hippo-sdk-versionname:" + BASE_VERSIONNAME);

        if (context != null) {
            try {
                GaidUtil.initGaid(context);
            } catch (Exception ex) {
                Console.console(1002, "when Core.init:" + ex.getMessage());
            }
        }
    }

    public static Context getContext() {
        return context;
    }
}
