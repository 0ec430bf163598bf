/*
 * Fans analytics calls out to a static list of IAnalytics back ends. init stores the context and
 * the first non-null list, then queues an app-version event. Every reporting method wraps its work
 * in a Runnable passed to CoreThreadManager.addToAnalyticsTask. Each Runnable first drops the call
 * through isBreak when its level is not above mLogLevel, then returns if no back ends are set.
 * toShow, adShow, adClick, errorEvent and the four-argument sendCustomEvent prefix each string
 * with getVerCode. The map form of sendCustomEvent also attaches memory figures and reports to
 * ReportManager on the caller's thread.
 */
package com.dralelix.analytics;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dralelix.Core;
import com.dralelix.report.ReportManager;
import com.dralelix.debug.Console;
import com.dralelix.thread.CoreThreadManager;
import com.dralelix.util.AppUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsManager {
    /**
     * These are selectors for getVerCode's prefix, and ANALYTICS_VER_CODE picks one of them. Its
     * value 2 equals ANALYTICS_VER_SDK, so the SDK branch is the one that runs.
     */
    private static final int ANALYTICS_VER_NULL = 0x000;
    private static final int ANALYTICS_VER_APP = 0x001;
    private static final int ANALYTICS_VER_CODE = 0x002;
    private static final int ANALYTICS_VER_SDK = 0x002;
    private static final int ANALYTICS_VER_APP_SDK = 0x003;


    /**
     * These are the bounds of the level scale. The maximum is the level used by setAppVersion,
     * setChannel, toShow, adShow and adClick, so those calls are dropped only when mLogLevel is
     * 100 or more.
     */
    public static final int ANALYICS_LEVEL_MIN_VALUE = -100;
    public static final int ANALYICS_LEVEL_MAX_VALUE = 100;
    public static final int DEBUG_EVENT = 1;
    public static final int COMMON_EVENT = 2;
    public static final int ERROR_EVENT = 3;


    public static final String EVENT_HP_SDK_AD_PLATFORM_INIT = "hp_sdk_ad_platform_init";
    public static final String EVENT_HP_SDK_AD_PLATFORM_LOAD = "hp_sdk_ad_platform_load";
    public static final String EVENT_HP_SDK_AD_CHECK = "hp_sdk_ad_check";
    public static final String EVENT_HP_SDK_AD_TOLOAD = "hp_sdk_ad_toload";
    public static final String EVENT_HP_SDK_AD_LOAD = "hp_sdk_ad_load";
    public static final String EVENT_HP_SDK_AD_RETRY_TOLOAD = "hp_sdk_ad_retry_toload";
    public static final String EVENT_HP_SDK_AD_TOSHOW = "hp_sdk_ad_toshow";
    public static final String EVENT_HP_SDK_AD_SHOW = "hp_sdk_ad_show";
    public static final String EVENT_HP_SDK_AD_UNITYADS_CHECK = "event_hp_sdk_ad_unityads_check";
    public static final String EVENT_HP_SDK_AD_UNITYADS_RETRYINIT = "event_hp_sdk_ad_unityads_retryinit";
    public static final String EVENT_HP_SDK_AD_CLICKED = "hp_sdk_ad_clicked";
    public static final String EVENT_HP_SDK_AD_CLOSED = "hp_sdk_ad_closed";
    public static final String EVENT_HP_SDK_AD_REPORT = "hp_sdk_ad_report";
    public static final String EVENT_HP_SDK_INIT = "hp_sdk_int";
    public static final String EVENT_HP_SDK_CONFIG_REQUEST_RESULT = "hp_sdk_config_request_result";
    public static final String EVENT_HP_SDK_CONFIG_REQUEST_START = "hp_sdk_config_request_start";


    public static final String EVENT_LOADSTART = "chestnut_loadstart";
    public static final String EVENT_UNKOWN_ERROR = "unkown_error";

    public static final String EVENT_LOADSUCCESS = "chestnut_loadsuccess";
    public static final String EVENT_JUMP = "chestnut_jump";
    public static final String EVENT_INSTALL = "chestnut_install";


    public static final String EVENT_DAILYLIFE = "chestnut_dailylife";
    public static final String EVENT_CLICKAD = "chestnut_clickad";
    public static final String EVENT_SHOWAD = "chestnut_showad";
    public static final String EVENT_TOSHOW = "chestnut_toshow";
    public static final String EVENT_CLOSEAD = "chestnut_closead";
    public static final String EVENT_IMPORT = "chestnut_import";
    public static final String EVENT_OTHERS = "chestnut_others";


    /**
     * This is the threshold for isBreak: a call whose level is less than or equal to it is
     * dropped. Nothing in this class assigns it, so it holds zero. For example, ERROR_EVENT (3)
     * passes, while a level of 0 or -100 is dropped.
     */
    private static int mLogLevel;

    /**
     * These are the back ends that receive each queued call. The list is set by init and read
     * inside the queued Runnables.
     */
    private static List<IAnalytics> mInstances;

    /**
     * This context is used for the memory query and version lookups, and it is replaced on every
     * init call.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;

    public static void init(Context context, List<IAnalytics> instances) {
        mContext = context;
        // Only the first non-null list is kept, so a later init with another list leaves the
        // existing back ends in place while still replacing the context. A null list leaves
        // mInstances null, so a later init can still set it.
        if (mInstances == null) {
            mInstances = instances;
        }
        // The version is queued like any event, so it reaches the back ends in queue order with
        // other calls. It is AppUtil's version string, sent without a verCode prefix.
        setAppVersion(AppUtil.getAppVersion(context));
    }

    private static void setAppVersion(final String versionName) {
        CoreThreadManager.addToAnalyticsTask(new Runnable() {
            @Override
            public void run() {
                if (isBreak(ANALYICS_LEVEL_MAX_VALUE)) {
                    return;
                }

                if (mInstances == null)
                    return;

                for (IAnalytics instance : mInstances) {
                    instance.setAppVersion(versionName);
                }
            }
        });
    }

    /**
     * The channel goes to every back end at the maximum level and is not prefixed.
     */
    public static void setChannel(final String channel) {
        CoreThreadManager.addToAnalyticsTask(new Runnable() {
            @Override
            public void run() {
                if (isBreak(ANALYICS_LEVEL_MAX_VALUE)) {
                    return;
                }

                if (mInstances == null)
                    return;

                for (IAnalytics instance : mInstances) {
                    instance.setChannel(channel);
                }
            }
        });
    }

    public static void sendCustomEvent(final int level, final String eventName, final Map<String, String> values) {

        // With a context set, the memory entries are written into the caller's map itself, so that
        // map must be non-null and mutable. The same entries then reach ReportManager and each
        // back end.
        if (mContext != null) {
            Map<String, String> memorySizeMap = getUsedMemorySize();
            for (Map.Entry<String, String> entry : memorySizeMap.entrySet()) {
                values.put(entry.getKey(), entry.getValue());
            }
        }

        /**
         即使下面的level检查return，event依然上报google analytics
         **/
        ReportManager.reportByGoogleAdId(3, eventName, values);

        // The ReportManager report above has already run on the caller's thread. values is
        // captured by reference, so any change the caller makes before the task runs is seen by
        // the back ends.
        CoreThreadManager.addToAnalyticsTask(new Runnable() {
            @Override
            public void run() {

                if (isBreak(level)) {
                    return;
                }

                if (mInstances == null)
                    return;

                for (IAnalytics instance : mInstances) {
                    instance.sendCustomEvent(eventName, values);
                }
            }
        });
    }

    /**
     * Collects device and heap memory in megabytes using integer division. For example, availMem
     * 1,610,612,736 and totalMem 4,294,967,296 bytes give avail_mem 1536, total_mem 4096 and
     * ratio_mem 0.375. Any exception, such as from a null mContext, is logged, and the map is
     * returned with whatever keys were put before it.
     */
    public static Map<String, String> getUsedMemorySize() {//返回内存信息
        Map<String, String> map = new HashMap<>();
        try {
            long totalMemorySize = 0;
            long availableSize = 0;
            double availableScale = 0.0;
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            ((ActivityManager) (mContext.getSystemService(Context.ACTIVITY_SERVICE))).getMemoryInfo(info);
            availableSize = info.availMem  / (1024 * 1024);
            totalMemorySize = info.totalMem  / (1024 * 1024);
            availableScale = (double) availableSize / totalMemorySize;

            map.put("total_mem", String.valueOf(totalMemorySize));
            map.put("avail_mem", String.valueOf(availableSize));
            map.put("ratio_mem", String.valueOf(availableScale));

            long usedHeapSizeM = 0;
            long totalHeapSizeM = 0;
            long avaHeapSizeM = 0;
            double ratioHeapSize = 0.0;
            Runtime rt = Runtime.getRuntime();

            // Heap figures come from this process's Runtime, with used equal to total minus free.
            // For example, total 64 and free 16 MB give used_rt_mem 48 and ratio_rt_mem 0.75.
            avaHeapSizeM = rt.freeMemory() / (1024 * 1024);
            totalHeapSizeM = rt.totalMemory() / (1024 * 1024);
            usedHeapSizeM = totalHeapSizeM - avaHeapSizeM;
            ratioHeapSize = (double) usedHeapSizeM / totalHeapSizeM;
            map.put("total_rt_mem", String.valueOf(totalHeapSizeM));
            map.put("used_rt_mem",  String.valueOf(usedHeapSizeM));
            map.put("ratio_rt_mem", String.valueOf(ratioHeapSize));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("hippo_sdk", "getUsedMemorySize error:" + e.getMessage());
        }
        return map;
    }

    public static void sendCustomEvent(final int level, final String eventName, final String keyString, final String valueString) {
        CoreThreadManager.addToAnalyticsTask(new Runnable() {
            @Override
            public void run() {

                if (isBreak(level)) {
                    return;
                }

                if (mInstances == null)
                    return;

                for (IAnalytics instance : mInstances) {
                    // getVerCode is evaluated once per back end. With the SDK selector it joins
                    // Core.BASE_VERSION and Core.BASE_VERSIONNAME, so 12 and 1.2.0 turn the event
                    // name into 12_1.2.0_eventName, and the key and value get the same prefix.
                    final String verCode = getVerCode(mContext);
                    Console.console(1000, "event:" + eventName + "key:" + keyString + "value" + valueString);
                    instance.sendCustomEvent(verCode + "_" + eventName, verCode + "_" + keyString, verCode + "_" + valueString);
                }
            }
        });
    }

    public static void toShow(final String source, final String type, final String platform) {
        CoreThreadManager.addToAnalyticsTask(new Runnable() {
            @Override
            public void run() {
                if (isBreak(ANALYICS_LEVEL_MAX_VALUE)) {
                    return;
                }

                if (mInstances == null)
                    return;

                // verCode is computed once per task and prefixed to source, type and platform
                // before each back end receives them.
                String verCode = getVerCode(mContext);
                for (IAnalytics instance : mInstances) {
                    instance.toShow(verCode + "_" + source, verCode + "_" + type, verCode + "_" + platform);
                }
            }
        });
    }

    public static void adShow(final String source, final String type, final String platform) {
        CoreThreadManager.addToAnalyticsTask(new Runnable() {
            @Override
            public void run() {
                if (isBreak(ANALYICS_LEVEL_MAX_VALUE)) {
                    return;
                }

                if (mInstances == null)
                    return;

                String verCode = getVerCode(mContext);
                for (IAnalytics instance : mInstances) {
                    instance.adShow(verCode + "_" + source, verCode + "_" + type, verCode + "_" + platform);
                }
            }
        });
    }

    public static void adClick(final String source, final String type, final String platform) {
        CoreThreadManager.addToAnalyticsTask(new Runnable() {
            @Override
            public void run() {
                if (isBreak(ANALYICS_LEVEL_MAX_VALUE)) {
                    return;
                }

                if (mInstances == null)
                    return;
                String verCode = getVerCode(mContext);
                for (IAnalytics instance : mInstances) {
                    instance.adClick(verCode + "_" + source, verCode + "_" + type, verCode + "_" + platform);
                }
            }
        });
    }

    public static void errorEvent(final String errorType, final String errorMsg, final Throwable throwable) {
        CoreThreadManager.addToAnalyticsTask(new Runnable() {
            @Override
            public void run() {
                if (isBreak(ERROR_EVENT)) {
                    return;
                }

                if (mInstances == null)
                    return;

                // Builds the throwable's stack trace text, then appends the trace of each cause in
                // its chain in turn. throwable must be non-null because it is dereferenced
                // directly. The resulting text is sent as the third string, prefixed like the
                // others, and is also echoed through Console.console.
                StringWriter writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(writer);
                throwable.printStackTrace(printWriter);
                Throwable cause = throwable.getCause();
                while (cause != null) {
                    cause.printStackTrace(printWriter);
                    cause = cause.getCause();
                }
                printWriter.flush();
                printWriter.close();

                String verCode = getVerCode(mContext);
                for (IAnalytics instance : mInstances) {
                    instance.sendCustomEvent(verCode + "_" + errorType, verCode + "_" + errorMsg, verCode + "_" + writer);
                }
                Console.console(1, verCode + "_" + errorType, verCode + "_" + errorMsg, verCode + "_" + writer);
            }
        });
    }

    /**
     * The switch is on a compile-time constant, so only the SDK branch runs. The context is read
     * only by the app-version branches, so a null context does not matter with the current
     * selector.
     */
    public static String getVerCode(Context context) {
        String verCode = "";
        switch (ANALYTICS_VER_CODE) {
            case ANALYTICS_VER_APP:
                verCode = getAppVersion(context);
                break;
            case ANALYTICS_VER_NULL:
                verCode = "";
                break;
            case ANALYTICS_VER_SDK:
                verCode = Core.BASE_VERSION + "_" + Core.BASE_VERSIONNAME;
                break;
            case ANALYTICS_VER_APP_SDK:
                verCode = getAppVersion(context) + "_" + Core.BASE_VERSION + "_" + Core.BASE_VERSIONNAME;
                break;
        }
        return verCode;
    }

    /**
     * Looks up the package of Core.getContext() when that is set, otherwise of the given context,
     * using the given context's PackageManager either way. The integer versionCode becomes its
     * decimal string, so 57 gives "57", and an unknown package yields an empty string.
     */
    public static String getAppVersion(Context context) {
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

        }
        return versionCode;

    }

    /**
     * A true result means the call is dropped, and a level equal to mLogLevel is dropped too.
     */
    private static boolean isBreak(int level) {
        return level <= mLogLevel;
    }

}
