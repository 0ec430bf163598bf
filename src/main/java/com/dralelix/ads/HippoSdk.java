/*
 * Bootstraps the ad SDK. init stores the credentials and channel, resolves the Application from
 * the given context, registers a connectivity receiver and queues requestConfigTask on a worker
 * thread. requestConfig sends two independent requests, one for resource config and one for ad
 * slots; whichever succeeds second merges both bodies into the SdkConfig singleton and calls
 * configCallback.onConfigReady. That callback sets up reporting, analytics and one engine per
 * configured platform, then reports to the SdkListener. Engines go into the static engines map,
 * which createAdRealizes later reads to build ad objects per slot, while the static initState
 * moves from STATE_NONE through STATE_INITING to STATE_SUCCESS or STATE_FAILED.
 */
package com.dralelix.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.dralelix.Core;
import com.dralelix.ads.base.AbsBaseAdRealize;
import com.dralelix.ads.base.AbsBaseAdViewRealize;
import com.dralelix.ads.base.BaseAdEnginer;
import com.dralelix.ads.base.InsideAdEventListener;
import com.dralelix.ads.network.BaseRequest;
import com.dralelix.ads.network.request.AdsConfigRequest;
import com.dralelix.ads.network.request.ResConfigRequest;
import com.dralelix.ads.simple.Simpleton;
import com.dralelix.analytics.AnalyticsManager;
import com.dralelix.debug.Console;
import com.dralelix.report.ReportConfig;
import com.dralelix.report.ReportManager;
import com.dralelix.thread.CoreThreadManager;
import com.dralelix.util.ACache;
import com.dralelix.util.AESHelp;
import com.dralelix.util.ClassUtil;
import com.dralelix.util.NetUtil;
import com.dralelix.util.Reflect;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class HippoSdk {
    public static final int VERSION_CODE = 2300;
    public static final String VERSION_NAME = "2.3.0";

    /**
     * Values of initState. init proceeds only from STATE_NONE, while retryInit restarts the config
     * request from STATE_NONE or STATE_FAILED.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_INITING = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAILED = 3;

    /**
     * Initial capacity of the engines map; the map still grows if more platforms are configured.
     */
    private static final int PLATFORM_MAP_CAPACITY = 5;
    private static final int TIMEOUT_MS = 30000;

    /**
     * Class and static field names read reflectively by initFromHardcode; each field is expected
     * to hold an AESHelp-encrypted JSON string.
     */
    private static final String HARDCODE_CONFIG_CLASS = "com.dralelix.ads.HardcodeSdkConfig.class";
    private static final String HARDCODE_RES_KEY = "STRING_RES";
    private static final String HARDCODE_ADS_KEY = "STRING_ADS";

    private static Application application;
    /**
     * Holds whatever context init received, which may be an Activity; config requests, engine
     * creation, realize init and the getAppKey/getAppSecret fallbacks all read it.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    private static String appKey;
    private static String appSecret;
    private static String appChannel;
    private static SdkConfig sdkConfig;
    private static int initState;
    private static SdkListener sdkListener;
    /**
     * Platform name to engine, rebuilt on every startInit and filled by initAdPlatforms;
     * createRealize looks engines up here, so it is null until init has run.
     */
    private static Map<String, BaseAdEnginer> engines;
    /**
     * Counts connectivity broadcasts. Registering for this sticky action delivers the current
     * state at once, so only the second and later broadcasts trigger a retry.
     */
    private static int networkChangeCount;
    private static long initStartTime;
    /**
     * Stamped just before each config request; every request-result event reports (now -
     * requestStartTime) / 1000 as seconds, e.g. 2350 ms becomes 2.35.
     */
    public static long requestStartTime;

    static {
        sdkConfig = SdkConfig.getInstance();
        initState = STATE_NONE;
        sdkListener = null;
        networkChangeCount = 0;
        requestStartTime = 0;
    }

    private static void setAppKeyAndSecret(String appKey, String appSecret) {
        HippoSdk.appKey = appKey;
        HippoSdk.appSecret = appSecret;
    }

    public static void setSdkListener(SdkListener listener) {
        HippoSdk.sdkListener = listener;
    }

    private static void setAppChannel(String appchannel) {
        HippoSdk.appChannel = appchannel;
    }

    public static String getAppchannel() {
        return appChannel;
    }

    /**
     * Only the first call does anything; after success or failure a later init is ignored, and
     * recovery happens only through the network receiver. Empty keys are allowed because the
     * getters fall back to manifest meta-data.
     */
    public static void init(final Context context, @NonNull String appKey, @NonNull String appSecret, String channel) {
        if (getInitState() != HippoSdk.STATE_NONE) {
            return;
        }

        setAppKeyAndSecret(appKey, appSecret);
        setAppChannel(channel);
        //sdk initialization
        startInit(context);
    }

    /**
     * Must run with state already past STATE_NONE so a concurrent init returns early; the work
     * itself finishes asynchronously and is reported through sdkListener.
     */
    private static void startInit(final Context context) {
        try {
            initStartTime = System.currentTimeMillis();
            initState = STATE_INITING;
            // A fresh map each time, so engines from an earlier attempt are not reused.
            engines = new ConcurrentHashMap<>(PLATFORM_MAP_CAPACITY);
            HippoSdk.context = context;

            // Only an Activity or an Application yields the Application that analytics needs; any
            // other Context fails init before the receiver is registered, so no retry will ever
            // happen for it.
            if (context instanceof Activity) {
                application = ((Activity) context).getApplication();
            } else if (context instanceof Application) {
                application = (Application) context;
            } else {
                if (initState != STATE_SUCCESS) {
                    initState = STATE_FAILED;
                }

                if (HippoSdk.sdkListener != null) {
                    HippoSdk.sdkListener.onLoadFailed("context is not application or activity");
                }
                return;
            }
            // Core is initialised before the config task is queued, since onConfigReady passes
            // Core.getContext() to ReportManager.
            Core.init(context);
            registerNetworkReceiver(context);
            // The network requests run off the caller's thread; init returns while state is still
            // STATE_INITING.
            CoreThreadManager.runOnThread(requestConfigTask);
        } catch (Exception e) {
            // Any unexpected exception goes through onInitFailed, which never overwrites a
            // STATE_SUCCESS.
            onInitFailed("unexpected error when init" + e.toString());
            AnalyticsManager.errorEvent("error",
                    "HippoSdk|init", e);
        }
    }

    public static int getInitState() {
        return initState;
    }

    protected static SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public static String getAppKey() {
        // Null or empty key falls back to the manifest meta-data "hippo_appkey"; this needs
        // context, so before init the lookup gets a null context.
        if (TextUtils.isEmpty(HippoSdk.appKey)) {
            return com.dralelix.util.AppInfoUtil.getMetaValue(context, "hippo_appkey");
        }
        return appKey;
    }

    public static String getAppSecret() {
        // Same fallback as getAppKey, using the meta-data "hippo_appsecret".
        if (TextUtils.isEmpty(HippoSdk.appSecret)) {
            return com.dralelix.util.AppInfoUtil.getMetaValue(context, "hippo_appsecret");
        }
        return appSecret;
    }

    /**
     * 创建广告引擎
     *
     * @param platformName 平台名稱
     * @param ctx          应用頂級Conxtext，使用ApplicationContext
     * @param appKey       接入敞口識別key
     * @return 创建的广告引擎
     */
    @SuppressWarnings("unchecked")
    private static BaseAdEnginer createAdEngine(String platformName, Context ctx, String appKey) {
        BaseAdEnginer engine = null;

        // The platform name itself is checked with ClassUtil.classExist before any config lookup,
        // and an analytics event with success or failure status is sent either way.
        if (ClassUtil.classExist(platformName)) {
            Map<String, String> infos = new HashMap<>();
            infos.put("platform", platformName);
            infos.put("status", "success");
            AnalyticsManager.sendCustomEvent(AnalyticsManager.COMMON_EVENT, "hp_sdk_ad_platform_init", infos);
        } else {
            Console.logD("hippo_sdk","1platformName: " + platformName);
            Console.console(1002, "can not create adengineimpl " + platformName + ", cause by local class is not exist");
            Map<String, String> infos = new HashMap<>();
            infos.put("platform", platformName);
            infos.put("status", "failed");
            infos.put("error", "local class is not exist");
            AnalyticsManager.sendCustomEvent(AnalyticsManager.COMMON_EVENT, "hp_sdk_ad_platform_init", infos);
            return null;
        }
        
        // A platform absent from the config returns null here even though a success event was
        // already sent above.
        if (null == sdkConfig || null == sdkConfig.platforms || !sdkConfig.platforms.containsKey(platformName)) {

            return engine;
        }

        SdkConfig.PlatformConfig platformConfig = sdkConfig.platforms.get(platformName);

        // containsKey passed, so this only fires for a null value in the map; the exception is
        // thrown outside the try below and reaches the caller's catch.
        if (platformConfig == null) {
            throw new IllegalArgumentException("the adType=" + platformName + ",not in config");
        }

        try {
            // Non-local platforms are loaded from a dex file only when AppInfoUtil reports it
            // available; otherwise engine stays null.
            if (!platformConfig.local) {//如果不是本地引擎
                if (com.dralelix.util.AppInfoUtil.isDexAvailable(ctx, platformConfig)) {
                    engine = loadEngineFromDex(ctx, platformConfig.dexFile, platformConfig.clzName);
                }
            } else {
                engine = createEngineFromLib(platformConfig.clzName, platformName);
                Console.console(1000, "ad platform." +
                        "className: " + platformConfig.clzName +
                        ", platformName: " + platformName +
                        ", engine is not null: " + (engine != null));
            }
        } catch (Exception e) {
            AnalyticsManager.errorEvent("error",
                    "AdService|create", e);
            Console.logI("can not create ad engine: platformName=" + platformName + ", error msg=" + e.getMessage());
        } finally {
            // Runs after success or a caught exception; engine.init uses ctx and appKey, and any
            // exception it throws leaves this method and reaches initAdPlatforms' catch.
            if (engine != null) {
                engine.init(ctx, appKey);
            } else {
                Console.logE(Console.TAG, "HippoSdk create failed: create enginer " + platformName);
            }
        }

        return engine;
    }

    /**
     * Known platform names map to fixed class names and override clzName; any other name uses the
     * configured clzName. For example "GP" always reflects AdmobAdEnginer whatever the config
     * says.
     */
    private static BaseAdEnginer createEngineFromLib(String clsEnginerImpl, String platformName) {
        BaseAdEnginer engine = null;
        String className = clsEnginerImpl;
        switch (platformName) {
            case "local":
                className = "com.dralelix.ads.platform.local.HippoNativeEnginer";
                break;
            case "in_chs":
                className = "com.dralelix.ads.platform.gourd.GourdAdEnginer";
                break;
            case "GP":
                className = "com.dralelix.ads.platform.admob.AdmobAdEnginer";
                break;
            case "FB":
                className = "com.dralelix.ads.platform.facebook.FacebookAdEnginer";
                break;

            case "UT":
                className = "com.dralelix.ads.platform.unity.UnityAdEnginer";
                break;
            case "ironsource":
                className = "com.dralelix.ads.platform.ironsource.IronSourceEnginer";
                break;
            case "mopub":
                className = "com.dralelix.ads.platform.mopub.MopubAdEnginer";
                break;
            case "applovin":
                className = "com.dralelix.ads.platform.applovin.ApplovinEnginer";
                break;
            default:
                break;
        }

        //反射创建广告引擎
        try {
            Console.console(1000, "try to reflect engine: " + className);
            // Any reflection or cast failure is caught below, logged, and turned into a null
            // return.
            engine = (BaseAdEnginer) Reflect.newInstance(className, null, null);

            Console.console(1003, className, "lib");
        } catch (Exception e) {
            AnalyticsManager.errorEvent("error",
                    "HippoSdk|createFormLib", e);
            Console.logI(String.format("fail to create engine%s: %s", platformName, e.getMessage()));
        }
        return engine;
    }

    @SuppressWarnings("unchecked")
    private static BaseAdEnginer loadEngineFromDex(Context context, String adZipName, String adClassName) {
        //创建Dex加载器
        File dataDir = context.getFilesDir();
        File extractedFile = new File(dataDir.getAbsolutePath() + File.separator + adZipName);
        // A name such as "../x.dex" canonicalises outside filesDir and is refused before any
        // loading.
        if (!isInsideDir(dataDir, extractedFile)) {
            Console.console(1002, "dex file{" + adZipName + "} is outside of files dir");
            return null;
        }
        ClassLoader cl = context.getClassLoader();
        DexClassLoader dexLoader = new DexClassLoader(extractedFile.getAbsolutePath()
                , dataDir.getAbsolutePath(), null,
                cl);
        try {
            //动态替换加载器
            com.dralelix.dexloader.ClassLoaderInjector.inject(context, dexLoader);
            // Class.forName uses HippoSdk's own defining loader, not dexLoader, so the class is
            // found only through what ClassLoaderInjector.inject has set up.
            Class clazz = Class.forName(adClassName);
            // Needs a public no-arg constructor; a class that is not a BaseAdEnginer throws
            // ClassCastException, caught below.
            BaseAdEnginer engine = (BaseAdEnginer) clazz.newInstance();
            if (null != engine) {
                Console.console(1003, adClassName, "d");
                return engine;
            } else {
                Console.console(1002, "dynamic{" + adClassName + "} is null");
            }
        } catch (Exception e) {
            AnalyticsManager.errorEvent("error",
                    "AdService|createFromDex", e);
            Console.console(1002, "can not create object{" + adClassName + "}|" + e.toString());
        }
        return null;
    }

    /**
     * Canonical paths resolve ".." and symlinks. The trailing separator stops a sibling prefix
     * from matching: with base "/data/files", "/data/files2/a" is rejected. The directory itself
     * is also rejected, and an IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    //load sdk config
    private static ConfigCallback configCallback = new ConfigCallback() {
        @Override
        public void onConfigReady(boolean fromCache) {
            // Alpha users get Simpleton's log mode before anything else is initialised.
            if (sdkConfig.alphaUser) {
                Simpleton.logMode();
            }

            try {
                ReportManager.init(Core.getContext(), false);
                ReportConfig.setAlphaUser(sdkConfig.alphaUser);

                if (!initAnalytics()) {
                    initState = STATE_FAILED;
                    return;
                }

                if (!initAdPlatforms()) {
                    initState = STATE_FAILED;
                    return;
                }

                // Reached only when both helpers returned true; this is the single place that sets
                // STATE_SUCCESS.
                notifyInitSuccess();
            } catch (Exception e) {
                initState = STATE_FAILED;
                String msg = "onRequestSuccess fail:" + e.toString();

                if (sdkListener != null) {
                    sdkListener.onLoadFailed(msg);
                }
                Console.logE(msg);
            }
        }

        @Override
        public void onConfigFailed(String errorMessage) {
            // Some callers pass a null message, so a default is substituted before onInitFailed.
            if (errorMessage == null) {
                errorMessage = "request sdkConfig failed";
            }

            onInitFailed(errorMessage);
        }
    };

    /**
     * Runnable form of initAnalytics. An empty analytics config is silently skipped here rather
     * than reported, and there is no return value to fail init.
     */
    private static Runnable initAnalyticsTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (null != sdkConfig.analyticsConfigs
                        && sdkConfig.analyticsConfigs.size() > 0) {
                    com.dralelix.analytics.AnalyticsLoader.init(sdkConfig.analyticsConfigs, application, context);
                    CoreThreadManager.runAnalyticsTasks();
                    // The static Application reference is dropped after the loader has it, so any
                    // later analytics init would receive a null application.
                    application = null;
                }
            } catch (Exception e) {
                String msg = "initAnalytics Fail: " + e.toString();

                if (sdkListener != null) {
                    sdkListener.onLoadFailed(msg);
                }
                Console.logE(msg);
            }
        }
    };

    /**
     * Issues a network config request only when fromCache is true; otherwise nothing happens.
     */
    private static void reloadConfig(boolean fromCache) {
        if (fromCache) {
            requestConfig(context, true);
        }
    }

    /**
     * Worker-thread entry for init and retries: saves the channel, reports the current network
     * status, stamps requestStartTime, then starts the two config requests. Anything thrown is
     * routed to onConfigFailed.
     */
    private static Runnable requestConfigTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (!TextUtils.isEmpty(appChannel)) {
                    com.dralelix.util.AppInfoUtil.saveChannel(context, appChannel);
                }
                boolean fromCache = false;
                Map<String, String> infos = new HashMap<>();
                // The network status is only labelled for the analytics event here; requestConfig
                // rechecks it and fails fast when offline.
                if (context != null) {
                    if (NetUtil.getNetState(context) == NetUtil.NETWORK_NONE) {
                        infos.put("network_status", "network_none");
                        Log.d("hippo_sdk","network status is network_none");
                    } else {
                        infos.put("network_status", "network_well");
                        Log.d("hippo_sdk","network status is network_well");
                    }
                } else {
                    infos.put("network_status", "network_unknow");
                    Log.d("hippo_sdk","network status is network_unknow");
                }
                AnalyticsManager.sendCustomEvent(AnalyticsManager.COMMON_EVENT, "hp_sdk_config_request_start", infos);
                HippoSdk.requestStartTime = System.currentTimeMillis();
                requestConfig(context, fromCache);
            } catch (Exception e) {
                String msg = "request sdk config fail: " + e.toString();
                configCallback.onConfigFailed(msg);
                AnalyticsManager.errorEvent("error",
                        "HippoSdk|initSdkConfig", e);
            }
        }
    };

    /**
     * Runnable form of initAdPlatforms. Errors reach only the listener and the log, and initState
     * is left unchanged.
     */
    private static Runnable initAdTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (null != sdkConfig.platforms && sdkConfig.platforms.size() > 0) {
                    for (String platformName : sdkConfig.platforms.keySet()) {
                        SdkConfig.PlatformConfig platformConfig = sdkConfig.platforms.get(platformName);
                        BaseAdEnginer engine = createAdEngine(platformConfig.platformName, context, platformConfig.key);
                        if (null != engine) {
                            engines.put(platformConfig.platformName, engine);
                        } else {
                            // After an engine fails, ad references for that platform are removed
                            // from every slot so createAdRealizes never asks for an engine that is
                            // missing.
                            for (String adType : sdkConfig.hippoAds.keySet()) {
                                List<SdkConfig.AdReference> tpAdRefLst = new ArrayList<>();
                                for (SdkConfig.AdReference adReference : sdkConfig.hippoAds.get(adType).adIds) {
                                    if (!adReference.platformName.contains(platformConfig.platformName)) {
                                        tpAdRefLst.add(adReference);
                                    }
                                }
                                sdkConfig.hippoAds.get(adType).adIds = tpAdRefLst;
                            }
                        }
                    }
                }
                CoreThreadManager.runAdTasks();
            } catch (Exception e) {
                String msg = "init ad platform fail: " + e.toString();

                if (sdkListener != null) {
                    sdkListener.onLoadFailed(msg);
                }
                Console.logE(msg);
            }
        }
    };

    /**
     * Create AD entity instances
     *
     * @param eventName       event name passed to the AD event listener
     * @param hippoAdConfig   AD config
     * @param adEventListener AD event listener
     * @param bannerPosition  position used for banner ADs
     * @return AD entity instances, or null if none are configured
     */
    protected static List<AbsBaseAdRealize> createAdRealizes(String eventName, SdkConfig.HippoAdConfig hippoAdConfig,
                                                            InsideAdEventListener adEventListener, AbsBaseAdViewRealize.BannerPosition bannerPosition) {
        // Returns null for a null config or empty adIds. Otherwise it returns a list in adIds
        // order, which is empty when no referenced platform has an engine.
        if (null == hippoAdConfig) {
            return null;
        }
        List<AbsBaseAdRealize> adRealizes = new ArrayList<>();
        if (hippoAdConfig.adIds != null && hippoAdConfig.adIds.size() != 0) {
            for (SdkConfig.AdReference adReference : hippoAdConfig.adIds) {
                AbsBaseAdRealize adRealize = createRealize(adReference.platformName, hippoAdConfig.adType);

                // The banner position is assigned before init so the realize has it from the
                // start; other ad types keep their default.
                if (null != adRealize && "banner".equals(hippoAdConfig.adType)) {
                    adRealize.mBannerPosition = bannerPosition;
                }

                if (null != adRealize) {
                    adRealizes.add(adRealize);
                    adRealize.init(context, adReference.adId);
                    adRealize.setAdEventListener(eventName, adEventListener);
                } else {
                    Console.logE(Console.TAG, "HippoSdk initHippoAd ad is null");
                }
            }
        } else {
            return null;
        }
        return adRealizes;
    }

    private static AbsBaseAdRealize createRealize(String platformName, String adType) {
        // Throws NullPointerException if called before init, since engines is still null then; an
        // unknown platform yields null.
        BaseAdEnginer baseAdEnginer = engines.get(platformName);
        return baseAdEnginer != null ? baseAdEnginer.create(adType) : null;
    }

    /**
     * State is set before the callback so the listener already sees STATE_SUCCESS. The log
     * dereferences analyticsConfigs, platforms and hippoAds; the first is non-empty because
     * initAnalytics returned true.
     */
    private static void notifyInitSuccess() {
        initState = STATE_SUCCESS;
        Console.console(1001, "hippo sdk init success: " + sdkConfig.analyticsConfigs.toString()
                + "\nadPlatformSize:" + sdkConfig.platforms.size() +
                "\nadSize:" + sdkConfig.hippoAds.size());
        if (null != sdkListener) {
            Log.i(Console.TAG, "hippo sdk init success");
            sdkListener.onLoadSuccess();
        }
    }

    /**
     * A failure never downgrades STATE_SUCCESS. In that case the listener still gets onLoadFailed,
     * with a suffix marking that the state was already success. When the state was not success,
     * the first branch sets FAILED, so the second branch does not also run.
     */
    private static void onInitFailed(String errorMessage) {
        if (initState != STATE_SUCCESS) {
            initState = STATE_FAILED;
            Console.console(1002, "init Error:" + errorMessage);
            if (null != sdkListener) {
                sdkListener.onLoadFailed(errorMessage);
            }
        }

        if (initState == STATE_SUCCESS) {
            Console.console(1002, "init Error but state is success:" + errorMessage);
            if (null != sdkListener) {
                sdkListener.onLoadFailed(errorMessage + "| but state is success");
            }
        }
    }

    /**
     * Returns true only for a non-empty analytics config loaded without exception. On an exception
     * the code falls through, so the listener gets the exception message and then the "config is
     * null" message.
     */
    private static boolean initAnalytics() {
        try {
            if (null != sdkConfig.analyticsConfigs
                    && sdkConfig.analyticsConfigs.size() > 0) {
                com.dralelix.analytics.AnalyticsLoader.init(sdkConfig.analyticsConfigs, application, context);
                CoreThreadManager.runAnalyticsTasks();
                application = null;

                // Fewer than two analytics platforms only logs a warning; init still succeeds.
                if (sdkConfig.analyticsConfigs.size() < 2) {
                    Log.e(Console.TAG, "initAnalytics warning: " +
                            "you must configuration analytics platform " +
                            "Umeng and Firebase\uff0c " +
                            "but you only one!");
                }

                return true;
            }
        } catch (Exception e) {
            String msg = "initAnalytics Fail: " + e.toString();

            if (sdkListener != null) {
                sdkListener.onLoadFailed(msg);
            }
            Console.logE(msg);
        }

        if (sdkListener != null) {
            sdkListener.onLoadFailed("initAnalytics Fail: Analytics config is null");
        }
        Console.logE("initAnalytics Fail: Analytics config is null");
        return false;
    }

    /**
     * Returns true even when no platform is configured or every engine failed; only an exception
     * makes it false.
     */
    private static boolean initAdPlatforms() {
        try {
            if (null != sdkConfig.platforms && sdkConfig.platforms.size() > 0) {
                // Iterates by key but uses platformConfig.platformName for creation and as the
                // engines key, so the config's own name field decides the lookup used by
                // createRealize.
                for (String platformName : sdkConfig.platforms.keySet()) {
                    SdkConfig.PlatformConfig platformConfig = sdkConfig.platforms.get(platformName);
                    BaseAdEnginer engine = createAdEngine(platformConfig.platformName, context, platformConfig.key);
                    if (null != engine) {
                        engines.put(platformConfig.platformName, engine);
                    } else {
                        for (String adType : sdkConfig.hippoAds.keySet()) {
                            List<SdkConfig.AdReference> tpAdRefLst = new ArrayList<>();
                            for (SdkConfig.AdReference adReference : sdkConfig.hippoAds.get(adType).adIds) {
                                // Matching is by substring, so a failed platform "FB" also removes
                                // references whose platformName merely contains "FB". A null
                                // hippoAds or adIds throws here and ends up in the catch.
                                if (!adReference.platformName.contains(platformConfig.platformName)) {
                                    tpAdRefLst.add(adReference);
                                }
                            }
                            sdkConfig.hippoAds.get(adType).adIds = tpAdRefLst;
                        }
                    }
                }
            }
            // Called once the engines map has been filled for this attempt.
            CoreThreadManager.runAdTasks();
            return true;
        } catch (Exception e) {
            String msg = "init ad platform fail: " + e.toString();

            if (sdkListener != null) {
                sdkListener.onLoadFailed(msg);
            }
            Console.logE(msg);
        }

        return false;
    }

    private static void registerNetworkReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        // Registered on the application context and never unregistered, so it lives as long as the
        // process.
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                networkChangeCount++;
                Console.console(1000, "detected network changed");
                if (networkChangeCount > 1) {
                    retryInit(context);
                }
            }
        }, filter);
    }

    /**
     * Skipped while offline and while init is succeeding or in progress. It does not set
     * STATE_INITING itself, so the state stays unchanged until the request reaches a callback.
     */
    private static void retryInit(Context context) {
        if (NetUtil.getNetState(context) == NetUtil.NETWORK_NONE) {
            return;
        }

        if (getInitState() == HippoSdk.STATE_SUCCESS
                || getInitState() == HippoSdk.STATE_INITING) {
            return;
        }

        Console.console(1001, "now doing retry init");
        CoreThreadManager.runOnThread(requestConfigTask);
    }

    /**
     * Rebuilds the config from the two bodies that requestConfig stored in ACache. Both are
     * required, and onConfigReady(true) is skipped when init already succeeded; a missing or
     * unparseable config reports failure and returns false.
     */
    private static boolean initFromCache(Context context) {
        ACache cache = ACache.get(context);
        JSONObject res = cache.getAsJSONObject("sdk_config_res");
        JSONObject ads = cache.getAsJSONObject("sdk_config_ads");

        if (res == null || ads == null) {
            configCallback.onConfigFailed("Cache data is not full!");
            return false;
        }

        SdkConfig.getInstance().initConfig(res);
        SdkConfig.getInstance().initAds(ads);

        if (SdkConfig.getInstance().isInited()) {
            if (getInitState() != STATE_SUCCESS) {
                configCallback.onConfigReady(true);
            }
        } else {
            configCallback.onConfigFailed("Init from cache failed!");
            return false;
        }

        return true;
    }

    /**
     * Reads the two encrypted static strings reflectively, decrypts them, and feeds each "data"
     * object to SdkConfig. onConfigReady is posted to a worker thread and skipped if already
     * successful. JSONException is swallowed, while other exceptions propagate to the caller.
     */
    private static void initFromHardcode() {
        try {
            String res = (String) Reflect.getStaticFieldOjbect(HARDCODE_CONFIG_CLASS, HARDCODE_RES_KEY);
            String ads = (String) Reflect.getStaticFieldOjbect(HARDCODE_CONFIG_CLASS, HARDCODE_ADS_KEY);

            if (res != null && ads != null) {
                JSONObject accountObject = new JSONObject(AESHelp.decrypt(res));
                JSONObject adidsObject = new JSONObject(AESHelp.decrypt(ads));

                SdkConfig.getInstance().initConfig(accountObject.optJSONObject("data"));
                SdkConfig.getInstance().initAds(adidsObject.optJSONObject("data"));

                if (SdkConfig.getInstance().isInited()) {
                    CoreThreadManager.runOnThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getInitState() != HippoSdk.STATE_SUCCESS) {
                                configCallback.onConfigReady(true);
                            }
                        }
                    });
                }
            }
        } catch (JSONException ignored) {
            //no process
        }
    }

    private static void requestConfig(Context context, boolean fromCache) {
        // Offline fails at once through onConfigFailed and sends a result event with the elapsed
        // time; no request is sent.
        if (NetUtil.getNetState(context) == NetUtil.NETWORK_NONE) {
            Console.logE("NETWORK_state :"+ NetUtil.getNetState(context));
            configCallback.onConfigFailed("request api fail: no network");
            long responsetime = System.currentTimeMillis();
            double time = (double) (responsetime - HippoSdk.requestStartTime) / 1000;
            Console.logD("request time is " + HippoSdk.requestStartTime + ", result time is " + responsetime + ", elapsed time is " + time);
            Map<String, String> infos = new HashMap<>();
            infos.put("status", "failed");
            infos.put("message", "request api fail: no network");
            infos.put("responsetime", String.valueOf(time));
            AnalyticsManager.sendCustomEvent(AnalyticsManager.COMMON_EVENT, "hp_sdk_config_request_result", infos);
            return;
        }

        // Shared by both listeners to pair the responses. The first success stores its body under
        // "res" or "ads", and the second merges both into SdkConfig. For example, ads arrives
        // first and is stored; res then arrives and runs initConfig(res), initAds(ads),
        // onConfigReady(false).
        final Map<String, JSONObject> cache = new ConcurrentHashMap<>(4);
        // Set by whichever request fails first, so onConfigFailed runs at most once per
        // requestConfig call.
        final AtomicBoolean failed = new AtomicBoolean();
        final ACache ac = ACache.get(context);

        ResConfigRequest.create(new BaseRequest.ResponseListener() {
            @Override
            public void onResponseSuccess(BaseRequest.Response response, JSONObject body) {
                long responsetime = System.currentTimeMillis();
                double time = (double) (responsetime - HippoSdk.requestStartTime) / 1000;
                Console.logD("request time is " + HippoSdk.requestStartTime + ", result time is " + responsetime + ", elapsed time is " + time);
                Map<String, String> infos = new HashMap<>();
                infos.put("status", "success");
                infos.put("responsetime", String.valueOf(time));
                AnalyticsManager.sendCustomEvent(AnalyticsManager.COMMON_EVENT, "hp_sdk_config_request_result", infos);
                // Exceptions from parsing or from onConfigReady are reported to the listener but
                // do not change initState here.
                try {
                    Console.console(1000, "广告平台配置: " + body.toString().trim());

                    if (cache.get("ads") != null) {
                        SdkConfig.getInstance().initConfig(body);
                        SdkConfig.getInstance().initAds(cache.get("ads"));
                        if (SdkConfig.getInstance().isInited()) {
                            configCallback.onConfigReady(false);
                        }
                    } else {
                        cache.put("res", body);
                    }
                    // Each body is cached even if its partner never arrives, which is why
                    // initFromCache checks that both keys exist.
                    ac.put("sdk_config_res", body);
                } catch (Exception e) {
                    String msg = "request resource fail:" + e.getMessage();

                    if (sdkListener != null) {
                        sdkListener.onLoadFailed(msg);
                    }

                    Console.logE(msg);
                }
            }

            @Override
            public void onResponseFailure(Exception e) {
                String msg = "resource data is invalid:" + e.toString();
                // when both requests fail, only the first failure ends the start
                if (!failed.getAndSet(true)) {
                    configCallback.onConfigFailed(msg);
                }
                long responsetime = System.currentTimeMillis();
                double time = (double) (responsetime - HippoSdk.requestStartTime) / 1000;
                Console.logD("request time is " + HippoSdk.requestStartTime + ", result time is " + responsetime + ", elapsed time is " + time);
                Map<String, String> infos = new HashMap<>();
                infos.put("status", "failed");
                infos.put("message", e.getMessage());
                infos.put("responsetime", String.valueOf(time));
                AnalyticsManager.sendCustomEvent(AnalyticsManager.COMMON_EVENT, "hp_sdk_config_request_result", infos);
            }
        }).sendRequest();

        AdsConfigRequest.create(new BaseRequest.ResponseListener() {
            @Override
            public void onResponseSuccess(BaseRequest.Response response, JSONObject body) {
                try {
                    Console.console(1000, "广告位信息:" + body.toString().trim());
                    // Mirror of the resource listener. Here onConfigReady is also skipped when
                    // init already succeeded.
                    if (cache.get("res") != null) {
                        SdkConfig.getInstance().initConfig(cache.get("res"));
                        SdkConfig.getInstance().initAds(body);
                        if (SdkConfig.getInstance().isInited() && getInitState() != STATE_SUCCESS) {
                            configCallback.onConfigReady(false);
                        }
                    } else {
                        cache.put("ads", body);
                    }
                    // Stored under the key that initFromCache reads for ads.
                    ac.put("sdk_config_ads", body);
                } catch (Exception e) {
                    String msg = "request ads fail:" + e.toString();

                    if (sdkListener != null) {
                        sdkListener.onLoadFailed(msg);
                    }
                    Console.logE(msg);
                }
            }

            @Override
            public void onResponseFailure(Exception e) {
                String msg = "ads data is invalid:" + e.toString();
                // Unlike the resource failure, this path sends no request-result analytics event.
                if (!failed.getAndSet(true)) {
                    configCallback.onConfigFailed(msg);
                }
            }
        }).sendRequest();
    }
}
