/*
 * Reads the device's Settings.Secure ANDROID_ID through the context's content resolver.
 */
package com.dralelix.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceIDUtil {

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
