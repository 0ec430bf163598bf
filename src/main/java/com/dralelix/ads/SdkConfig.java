/*
 * Turns two JSON documents into one process-wide configuration held by a single instance.
 * initConfig reads the analytics entries, the alpha_user flag and the ad network entries, keeping
 * enabled networks by platform name. initAds reads optional extra timing settings, passed on to
 * AdsExtraConfig, and the ad entries, keyed by id. An ad keeps only references whose platform_name
 * is already in the platforms map, so initConfig has to run before initAds or those references are
 * dropped. Each call rebuilds its map, stores its raw JSON for the getters and marks its half of
 * isInited.
 */
package com.dralelix.ads;

import android.text.TextUtils;
import android.util.Log;

import com.dralelix.ads.extra.AdsExtraConfig;
import com.dralelix.analytics.AnalyticsConfig;
import com.dralelix.analytics.AnalyticsManager;
import com.dralelix.debug.Console;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkConfig {
    private static final String KEY_RELOAD_INTERVAL = "reload_interval";
    private static final String KEY_LOCAL = "local";
    private static final String KEY_TYPE = "type";
    private static final String KEY_ID = "id";
    private static final String KEY_REFERENCE = "reference";
    private static final String KEY_ECPM = "ecpm";
    private static final String KEY_ANALYTICS = "analytics";
    private static final String KEY_AD_NETWORKS = "ad_networks";
    private static final String KEY_ADS = "ads";
    private static final String KEY_DEX_MD5 = "dex_md5";
    private static final String KEY_DEX_LINK = "dex_link";
    private static final String KEY_DEX_FILE = "dex_file";
    private static final String KEY_CLZ_NAME = "clz_name";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_PLATFORM_NAME = "platform_name";
    /**
     * Ad network entries and analytics entries both read their key from the same field name; the
     * two constants are kept apart per entry kind.
     */
    private static final String KEY_APP_KEY = "key";
    private static final String KEY_PLATFORM_KEY = "key";
    private static final String KEY_SECRET = "secret";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_ENABLE = "enable";

    private static final String KEY_EXTRA = "extra";
    private static final String KEY_ALPHA_USER = "alpha_user";
    private static final String KEY_EXTRA_DATA = "extra";
    /**
     * Left unchanged, false at first, when alpha_user is absent or not a boolean, since initConfig
     * catches that error and goes on.
     */
    public boolean alphaUser;

    private static final String KEY_SERIAL = "serial";
    private static final String KEY_TIMEOUT = "timeout";
    private static final String KEY_EXPIRED = "expried";
    private static final String KEY_FREQUENCY = "frequency";
    private static final String KEY_REPORT_INTERVAL = "report_interval";

    public enum InitState {
        NONE,
        INITED,
        ERROR
    }

    /**
     * Each flag goes from NONE to INITED only when its init method reaches the end; isInited needs
     * both.
     */
    private InitState initConfigState = InitState.NONE;
    private InitState initAdsState = InitState.NONE;

    private JSONObject configJson;
    private JSONObject adsJson;

    public boolean isInited() {
        return initConfigState.equals(InitState.INITED) && initAdsState.equals(InitState.INITED);
    }


    public Map<String, PlatformConfig> platforms;
    public List<AnalyticsConfig> analyticsConfigs;
    public Map<String, HippoAdConfig> hippoAds;

    /**
     * Never returns null, because a null array counts as empty. An element that is no object makes
     * getJSONObject throw, so it is logged and skipped while the rest are kept. Missing text
     * fields become empty strings, level defaults to 0 and enable to true.
     */
    private List<AnalyticsConfig> parseAnalyticsConfig(JSONArray jsonArray) {
        if (jsonArray == null) {
            jsonArray = new JSONArray();
            Console.logE(Console.TAG, "SdkConfig initAnalyticsConfig JSONArray is null");
        }

        List<AnalyticsConfig> analyticsConfigs = new ArrayList<>();
        Console.logI(Console.TAG, "analytics config jsonArray is: " + jsonArray.toString());
        for (int i = 0; i < jsonArray.length(); ++i) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                String platform = obj.optString(KEY_PLATFORM);
                String key = obj.optString(KEY_PLATFORM_KEY);
                String secret = obj.optString(KEY_SECRET);
                String clzName = obj.optString(KEY_CLZ_NAME);
                String dexMd5 = obj.optString(KEY_DEX_MD5);
                String dexLink = obj.optString(KEY_DEX_LINK);
                String dexFile = obj.optString(KEY_DEX_FILE);
                int level = obj.optInt(KEY_LEVEL, 0);
                boolean enable = obj.optBoolean(KEY_ENABLE, true);
                AnalyticsConfig config = new AnalyticsConfig(platform, clzName, dexMd5, dexLink, dexFile, key, secret, level, enable);
                analyticsConfigs.add(config);
            } catch (Exception ex) {
                Console.logE(Console.TAG, "SdkConfig initAnalyticsConfig errMessage:" + ex.getMessage());
            }
        }
        Console.logI(Console.TAG, "analytics config ArrayList is: " + analyticsConfigs.toString());
        return analyticsConfigs;
    }

    /**
     * The argument must not be null, since its fields are read without a check. It always returns
     * true and replaces platforms with a new map on every call, so entries from an earlier call do
     * not survive.
     */
    public boolean initConfig(JSONObject jsonObject) {
        this.configJson = jsonObject;
        analyticsConfigs = parseAnalyticsConfig(jsonObject.optJSONArray(KEY_ANALYTICS));

        try {
            alphaUser = jsonObject.getBoolean(KEY_ALPHA_USER);
            Console.logI("alpha_user:" + alphaUser);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(Console.TAG, "SdkConfig initConfig parse config extra data error:" + e.getMessage());
        }

        JSONArray platformAry = jsonObject.optJSONArray(KEY_AD_NETWORKS);
        int platformSize = null != platformAry ? platformAry.length() : 0;
        platforms = new ConcurrentHashMap<>();
        for (int i = 0; i < platformSize; ++i) {
            JSONObject tPlatform = platformAry.optJSONObject(i);
            PlatformConfig platform = new PlatformConfig(tPlatform);
            // For [{platform:a}, {platform:b, enable:false}, {}] only a is stored, and the last
            // entry keeps a null name; an absent ad_networks array gives an empty map. A repeated
            // platform name overwrites the earlier entry.
            if (!TextUtils.isEmpty(platform.platformName) && platform.enabled) {
                Console.console(1000, "create Platform platformName:" + platform.platformName);
                platforms.put(platform.platformName, platform);
            }
        }
        initConfigState = InitState.INITED;
        return true;
    }

    /**
     * The argument must not be null. Always returns true, and hippoAds is rebuilt from scratch on
     * each call.
     */
    public boolean initAds(JSONObject jsonObject) {
        this.adsJson = jsonObject;

        if (!jsonObject.isNull(KEY_EXTRA)) {
            // optString returns a nested object as its JSON text, so extra may be given either as
            // an object or as a string holding one; a parse failure is reported and the ads are
            // still read.
            String extraString = jsonObject.optString(KEY_EXTRA);
            try {
                JSONObject json = new JSONObject(extraString);
                initAdsExtraConfig(json);
            } catch (JSONException e) {
                AnalyticsManager.errorEvent("error", "SdkConfig|initAds", e);
            }
        }

        JSONArray ads = jsonObject.optJSONArray(KEY_ADS);
        if (null == ads) ads = new JSONArray();
        hippoAds = new ConcurrentHashMap<>();
        for (int i = 0, size = ads.length(); i < size; ++i) {
            JSONObject tHippoAd = ads.optJSONObject(i);
            HippoAdConfig ad = new HippoAdConfig(tHippoAd);
            // Disabled ads keep a null type and are dropped here. An ad with a type but no id is
            // stored under an empty string, and a repeated id overwrites the earlier ad.
            if (!TextUtils.isEmpty(ad.adType)) {
                Console.console(1000, "create HippoAd id:" + ad.hippoId);
                hippoAds.put(ad.hippoId, ad);
            }
        }
        initAdsState = InitState.INITED;
        return true;
    }

    /**
     * Defaults are serial false, reload interval 35 and 0 for all other values. Any exception,
     * including one from AdsExtraConfig.init, is logged rather than thrown, so the caller cannot
     * tell whether the settings were applied.
     */
    public void initAdsExtraConfig(JSONObject jsonObject) {
        try {
            boolean serial = jsonObject.optBoolean(KEY_SERIAL, false);
            long timeout = jsonObject.optLong(KEY_TIMEOUT, 0);
            long expired = jsonObject.optLong(KEY_EXPIRED, 0);
            long frequency = jsonObject.optLong(KEY_FREQUENCY, 0);
            long reportInterval = jsonObject.optLong(KEY_REPORT_INTERVAL, 0);
            long reloadInterval = jsonObject.optLong(KEY_RELOAD_INTERVAL, 35);
            Console.logD("SdkConfig initAdsExtraConfig reloadInterval=" + reloadInterval + ", reportInterval=" + reportInterval);
            AdsExtraConfig.init(serial, timeout, expired, frequency, reportInterval, reloadInterval);
        } catch (Exception ex) {
            Console.logE("SdkConfig initAdsExtraConfig error: " + ex.getMessage());
        }
    }

    /**
     * Non-static inner class describing one ad network; local and enabled default to true for
     * entries that omit them.
     */
    public class PlatformConfig {
        public String platformName;
        public String clzName;
        public String dexMd5;
        public String dexLink;
        public String dexFile;
        public String key;
        public boolean local = true;
        public int sortOrder;

        boolean enabled = true;

        /**
         * For an entry that is no object, or has no platform field, every member keeps its default
         * and platformName stays null, so initConfig drops the entry.
         */
        PlatformConfig(JSONObject jsonObject) {
            // isNull is true both for an absent platform field and for an explicit JSON null.
            if (null == jsonObject || jsonObject.isNull(KEY_PLATFORM)) return;
            platformName = jsonObject.optString(KEY_PLATFORM);
            key = jsonObject.optString(KEY_APP_KEY);
            clzName = jsonObject.optString(KEY_CLZ_NAME);
            dexFile = jsonObject.optString(KEY_DEX_FILE);
            dexLink = jsonObject.optString(KEY_DEX_LINK);
            dexMd5 = jsonObject.optString(KEY_DEX_MD5);
            local = jsonObject.optBoolean(KEY_LOCAL, true);
            enabled = jsonObject.optBoolean(KEY_ENABLE, true);
        }
    }

    /**
     * Non-static, so the constructor can read the enclosing instance's platforms map to filter
     * references.
     */
    public class HippoAdConfig {
        public String hippoId;
        public String adType;
        public List<AdReference> adIds;

        private HippoAdConfig(JSONObject jsonObject) {
            // Unlike references, an ad with no enable field counts as disabled, and all its fields
            // stay null, as they do for an entry that is no object.
            if (null == jsonObject || !jsonObject.optBoolean(KEY_ENABLE)) return;
            hippoId = jsonObject.optString(KEY_ID);
            adType = jsonObject.optString(KEY_TYPE);
            // For an enabled ad adIds is never null; it stays empty when reference is absent or
            // empty, or when every reference is filtered out.
            adIds = new ArrayList<>();
            JSONArray refIds = jsonObject.optJSONArray(KEY_REFERENCE);
            if (null != refIds) {
                int refIdSize = refIds.length();
                if (refIdSize > 0) {
                    for (int i = 0; i < refIdSize; ++i) {
                        JSONObject refJson = refIds.optJSONObject(i);
                        if (null != refJson) {
                            // A reference survives only if it is an object, its enable is not
                            // false, and its platform_name is a key of platforms; a missing ecpm
                            // counts as 0.
                            boolean enable = refJson.optBoolean(KEY_ENABLE, true);
                            String pfName = refJson.optString(KEY_PLATFORM_NAME);
                            if (enable && platforms != null && null != platforms.get(pfName)) {
                                String adId = refJson.optString(KEY_ID);
                                double ecpm = refJson.optDouble(KEY_ECPM, 0);
                                AdReference ref = new AdReference(adId, ecpm, pfName);
                                adIds.add(ref);
                            }
                        }
                    }

                    // highest ecpm first
                    Collections.sort(adIds, new Comparator<AdReference>() {
                        @Override
                        public int compare(AdReference o1, AdReference o2) {
                            return compareEcpm(o1, o2);
                        }

                        public int compareEcpm(AdReference one, AdReference two) {
                            // With ecpm 1.5 and 2.0, diff is -0.5 and 1 is returned, so 2.0 sorts
                            // ahead; equal values give 0 and keep their input order, since
                            // Collections.sort is stable.
                            double diff = one.ecpm - two.ecpm;
                            if (diff < 0) {
                                return 1;
                            } else if (diff > 0) {
                                return -1;
                            }
                            return 0;
                        }
                    });
                }
            }

        }

        @Override
        public String toString() {
            return "HippoAdConfig{" +
                    "hippoId='" + hippoId + '\'' +
                    ", adType='" + adType + '\'' +
                    ", adIds=" + adIds +
                    '}';
        }
    }

    /**
     * One ad unit id on one ad network, with the ecpm used to order it among an ad's references.
     */
    public class AdReference {
        public String adId;
        public double ecpm;
        public String platformName;

        AdReference(String adId, double ecpm, String platformName) {
            this.adId = adId;
            this.ecpm = ecpm;
            this.platformName = platformName;
        }
    }

    /**
     * Returns the same object last passed to initConfig, not a copy, or null before the first
     * call.
     */
    public JSONObject getConfigJson() {
        return configJson;
    }

    /**
     * Returns the object last passed to initAds, or null before the first call.
     */
    public JSONObject getAdsJson() {
        return adsJson;
    }

    private SdkConfig() {
    }


    /**
     * Created eagerly when the class loads; getInstance always returns this one object, and the
     * private constructor keeps other code from making more.
     */
    private final static SdkConfig INSTANCE = new SdkConfig();

    public static SdkConfig getInstance() {
        return INSTANCE;
    }
}
