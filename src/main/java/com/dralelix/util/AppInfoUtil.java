/*
 * Reads what the installed app carries (manifest meta-data and a platform's dex file) and stores
 * the app's channel. isDexAvailable checks a platform config entry in three steps: the file must
 * be named, present under the files dir, and equal by MD5 to the config value. Whenever a step
 * fails it logs the reason through Console with code 1002. saveChannel writes into the preferences
 * file and key that AppUtil declares, so AppUtil.getAppChannel reads back what was saved here.
 */
package com.dralelix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralelix.ads.SdkConfig;
import com.dralelix.debug.Console;

import java.io.File;

public class AppInfoUtil {

    /**
     * @return the manifest's application meta-data value of that name, or null
     */
    public static String getMetaValue(Context context, String name) {
        if (context == null) {
            return null;
        }
        try {
            // Without GET_META_DATA the returned ApplicationInfo has no metaData bundle, so every
            // lookup would give null.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // An app whose manifest has no meta-data at all has a null bundle rather than an empty
            // one.
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * True when the platform's dex file is in the files dir with the config's MD5.
     */
    public static boolean isDexAvailable(Context context, SdkConfig.PlatformConfig platformConfig) {
        // An empty or null dexFile means the platform ships no dex, so there is nothing to verify.
        if (TextUtils.isEmpty(platformConfig.dexFile)) {
            return false;
        }
        File dexFile = new File(context.getFilesDir(), platformConfig.dexFile);
        if (!dexFile.isFile()) {
            Console.console(1002, "dex file{" + platformConfig.dexFile + "} is absent");
            return false;
        }
        try {
            // MD5Util returns lower-case hex, so the comparison ignores case to accept a config
            // MD5 written in upper case.
            if (MD5Util.md5(dexFile).equalsIgnoreCase(platformConfig.dexMd5)) {
                return true;
            }
            Console.console(1002, "dex file{" + platformConfig.dexFile + "} md5 differs from the config");
        } catch (Exception e) {
            Console.console(1002, "dex file{" + platformConfig.dexFile + "} can't be read: " + e.getMessage());
        }
        return false;
    }

    public static void saveChannel(Context context, String channel) {
        // apply() writes in the background, and a read through the same SharedPreferences instance
        // still sees the new value at once.
        context.getSharedPreferences(AppUtil.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString(AppUtil.KEY_CHANNEL, channel).apply();
    }
}
