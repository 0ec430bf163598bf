package com.common.core;

import android.content.Context;

import com.dralelix.util.NetUtil;

public class CommonCoreUtil {

    public static boolean isNetworkConnected(Context context) {
        return NetUtil.getNetState(context) != NetUtil.NETWORK_NONE;
    }
}
