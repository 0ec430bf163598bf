package com.dralelix.ads.base;

import android.content.Context;

/**
 * One ad platform: creates the platform's ad units by ad type.
 */
public abstract class BaseAdEnginer {
    protected Context mContext;
    protected String mAppKey;

    public void init(Context context, String appKey) {
        mContext = context;
        mAppKey = appKey;
    }

    public abstract String getPlatformName();

    /**
     * @return the unit for "banner", "native", "interest" or "reward", or null for a type the
     * platform lacks
     */
    public abstract AbsBaseAdRealize create(String adType);

    public abstract int getVersion();
}
