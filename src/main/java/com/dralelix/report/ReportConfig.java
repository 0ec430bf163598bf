package com.dralelix.report;

public class ReportConfig {
    private static volatile boolean sAlphaUser;

    public static void setAlphaUser(boolean alphaUser) {
        sAlphaUser = alphaUser;
    }

    public static boolean isAlphaUser() {
        return sAlphaUser;
    }
}
