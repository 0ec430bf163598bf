/*
 * Reads Android system properties through the hidden SystemProperties class, reached by
 * reflection. The context argument is not used.
 */
package com.dralelix.util;

import android.content.Context;

import java.lang.reflect.Method;

public class SysPropertiesUtil {

    /**
     * @return the system property's value, or "" when it is unset or can't be read
     */
    public static String getString(Context context, String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            // SystemProperties.get returns "" for an unset key, so "" covers both unset and
            // unreadable.
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
