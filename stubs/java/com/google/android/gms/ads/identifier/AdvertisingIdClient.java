package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the device's advertising-id service (Google Play services, not served): this
 * device's id is a random UUID, the same for the whole process.
 */
public class AdvertisingIdClient {
    private static final String DEVICE_ID = UUID.randomUUID().toString();

    /**
     * Returns at once on any thread, while the real call throws IllegalStateException on the main
     * thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }

    public static final class Info {
        public String getId() {
            return DEVICE_ID;
        }
    }
}
