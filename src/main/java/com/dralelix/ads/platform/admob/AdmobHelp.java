package com.dralelix.ads.platform.admob;

import com.dralelix.ads.AdsBuildConfig;

class AdmobHelp {
    static final String TAG = "hippo_admob";
    static final boolean isLOG = AdsBuildConfig.DEBUG;
}
