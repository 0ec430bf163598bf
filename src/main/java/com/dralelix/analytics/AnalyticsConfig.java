package com.dralelix.analytics;

/**
 * One entry of the res config's analytics list. appId is the platform's key, appKey its secret.
 */
public class AnalyticsConfig {
    public final String name;
    public final String clzName;
    public final String dexMd5;
    public final String dexLink;
    public final String dexFile;
    public final String appId;
    public final String appKey;
    public final int level;
    public final boolean enabled;

    public AnalyticsConfig(String name, String clzName, String dexMd5, String dexLink, String dexFile,
                           String appId, String appKey, int level, boolean enabled) {
        this.name = name;
        this.clzName = clzName;
        this.dexMd5 = dexMd5;
        this.dexLink = dexLink;
        this.dexFile = dexFile;
        this.appId = appId;
        this.appKey = appKey;
        this.level = level;
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return "AnalyticsConfig{name='" + name + "', level=" + level + ", enabled=" + enabled + '}';
    }
}
