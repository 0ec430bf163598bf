package com.dralelix.ads;

public class AdsConfig {

    /**
     * Dev mode follows the build: it is on only in a debug build.
     */
    public static boolean isDevMode() {
        return AdsBuildConfig.DEBUG;
    }
}
