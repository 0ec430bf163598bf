package com.dralelix.ads.extra;

/**
 * The ads config's "extra" values, as SdkConfig.initAdsExtraConfig last read them.
 */
public class AdsExtraConfig {
    public static boolean serial;
    public static long timeout;
    public static long expired;
    public static long frequency;
    public static long reportInterval;
    public static long reloadInterval;

    public static void init(boolean serial, long timeout, long expired, long frequency,
                            long reportInterval, long reloadInterval) {
        AdsExtraConfig.serial = serial;
        AdsExtraConfig.timeout = timeout;
        AdsExtraConfig.expired = expired;
        AdsExtraConfig.frequency = frequency;
        AdsExtraConfig.reportInterval = reportInterval;
        AdsExtraConfig.reloadInterval = reloadInterval;
    }
}
