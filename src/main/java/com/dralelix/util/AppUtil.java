/*
 * Small lookups of app and device facts that the SDK reports. It covers the stored channel, the
 * package's version, the kernel version and the default locale. Each lookup falls back to "" or
 * null instead of throwing.
 */
package com.dralelix.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

public class AppUtil {
    /**
     * Shared with AppInfoUtil.saveChannel, so writer and reader use the same file and key.
     */
    static final String PREFS_NAME = "hippo_sdk";
    static final String KEY_CHANNEL = "channel";

    /**
     * @return the channel that AppInfoUtil.saveChannel stored, or "" before that
     */
    public static String getAppChannel(Context context) {
        // The default "" is what callers get before any channel has been saved.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_CHANNEL, "");
    }

    /**
     * Returns null only when the package manager can't find this app's own package.
     */
    public static PackageInfo getAppPkgInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return the app's versionName, or "" when it can't be read
     */
    public static String getAppVersion(Context context) {
        // A null context is allowed here and yields "", as does a package without a versionName.
        PackageInfo info = context == null ? null : getAppPkgInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getLinuxKernalInfoEx() {
        // The "os.version" property holds the running kernel's version string, with "" if it is
        // unset.
        return System.getProperty("os.version", "");
    }

    public static String getCurrentLanguage() {
        // Gives language and country joined by an underscore, e.g. "en_US".
        return Locale.getDefault().toString();
    }
}
