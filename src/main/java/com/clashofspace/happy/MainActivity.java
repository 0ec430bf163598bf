package com.clashofspace.happy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.common.core.ShareService;
import com.dralelix.ads.HippoSdk;
import com.dralelix.ads.SdkListener;
import com.sydedex.ads.demo.BuildConfig;

/**
 * The game's start: starts the ad SDK, with the keys from the manifest, and the share service.
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HippoSdk.setSdkListener(new SdkListener() {
            @Override
            public void onLoadSuccess() {
                Log.i(TAG, "hippo sdk start: success");
            }

            @Override
            public void onLoadFailed(String msg) {
                Log.e(TAG, "hippo sdk start failed: " + msg);
            }
        });
        HippoSdk.init(this, "", "", BuildConfig.UM_CHANNEL);
        ShareService.getInstance().init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareService.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        ShareService.getInstance().onDestroy();
        super.onDestroy();
    }
}
