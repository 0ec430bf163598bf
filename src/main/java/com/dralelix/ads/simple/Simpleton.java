package com.dralelix.ads.simple;

/**
 * Switches the SDK's log mode on for the rest of the process (alpha users).
 */
public class Simpleton {
    private static volatile boolean logMode;

    public static void logMode() {
        logMode = true;
    }

    public static boolean isLogMode() {
        return logMode;
    }
}
