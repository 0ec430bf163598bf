/*
 * Tells whether a class, or the SDK behind a platform name, is on the classpath. The check loads
 * the class by name without running it.
 */
package com.dralelix.util;

public class ClassUtil {

    /**
     * Platform names "GP", "Fire" and "Umeng" stand for their SDK's entry class; any other name is
     * taken as a class name.
     */
    public static boolean classExist(String name) {
        String className = name;
        if ("GP".equals(name)) {
            className = "com.google.android.gms.ads.MobileAds";
        } else if ("Fire".equals(name)) {
            className = "com.google.firebase.analytics.FirebaseAnalytics";
        } else if ("Umeng".equals(name)) {
            className = "com.umeng.analytics.MobclickAgent";
        }
        try {
            // initialize=false loads the class without running its static initializers. Catching
            // Throwable also turns linkage errors such as NoClassDefFoundError into false.
            Class.forName(className, false, ClassUtil.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
