/*
 * Assembles the JSON body of an SDK request: a root with a time-based id, version and encryption
 * label, a client section with host-app and device details, a data section, and an MD5 sign. The
 * constructor gathers host and device details once, callers then add entries through the add
 * methods, and buildRequestParam nests the sections into the root and signs last. Because of that
 * order, all data must be added before building. Each step catches and prints its own exceptions,
 * so a failed lookup leaves keys out instead of aborting the request. Subclasses supply the
 * signing key.
 */
package com.dralelix.ads.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Build;

import com.dralelix.Core;
import com.dralelix.util.AppUtil;
import com.dralelix.util.DeviceIDUtil;
import com.dralelix.util.DisplayUtil;
import com.dralelix.util.GaidUtil;
import com.dralelix.util.MD5Util;
import com.dralelix.util.NetUtil;
import com.dralelix.util.SysPropertiesUtil;

import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseRequestParam {

    public static final String KEY_ID = "id";
    public static final String KEY_VER = "ver";
    public static final String KEY_SING = "sign";
    public static final String KEY_ENCRYPT = "encrypt";
    public static final String KEY_CLIENT = "client";
    public static final String KEY_CLIENT_HOST = "host";
    public static final String KEY_CLIENT_SYS = "sys";
    public static final String KEY_DATA = "data";
    public static final String KEY_CALLER = "caller";

    public static final String KEY_HOST_SDKVER = "sdk_ver_code";
    public static final String KEY_HOST_SDKNAME = "sdk_ver_name";
    public static final String KEY_HOST_CHNL = "channel";
    public static final String KEY_HOST_PKG = "pkg_name";
    public static final String KEY_HOST_APP = "app_name";
    public static final String KEY_HOST_VERCODE = "ver_code";
    public static final String KEY_HOST_VERNAME = "ver_name";
    public static final String KEY_HOST_KEY = "app_key";
    public static final String KEY_HOST_SECRET = "app_secret";

    public static final String KEY_SYS_BRAND = "brand";
    public static final String KEY_SYS_MODEL = "model";
    public static final String KEY_SYS_HARDWARE = "hardware";
    public static final String KEY_SYS_APILEV = "api_level";
    public static final String KEY_SYS_CPUABI = "cpu_abi";
    public static final String KEY_SYS_FINGERPRINT = "fingerprint";
    public static final String KEY_SYS_KERNEL = "kernel";
    public static final String KEY_SYS_SECPATCH = "sec_patch";
    public static final String KEY_SYS_SCRSIZE = "scr_size";
    public static final String KEY_SYS_MODID = "mob_id";
    public static final String KEY_SYS_COUNTRY = "country";
    public static final String KEY_SYS_NET = "network";
    public static final String KEY_SYS_GAID = "gaid";

    /**
     * These objects live per instance and are changed in place. buildRequestParam links them into
     * mRootJson, so a second call reuses the same objects and signs again over the current data.
     */
    private JSONObject mRootJson = new JSONObject();
    private JSONObject mClientJson = new JSONObject();
    private JSONObject mHostJson = new JSONObject();
    private JSONObject mSysJson = new JSONObject();
    private JSONObject mDataJson = new JSONObject();

    /**
     * The id is the construction time in milliseconds. If a root put throws, both fetch calls are
     * skipped, leaving the host and system sections empty.
     */
    public BaseRequestParam() {
        try {
            mRootJson.put(KEY_ID, System.currentTimeMillis());
            mRootJson.put(KEY_VER, 1);
            mRootJson.put(KEY_ENCRYPT, "md5");

            fetchHost();
            fetchSysInfo();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Package, label and version entries are added only when AppUtil returns package info. An
     * exception partway through keeps the keys already put and skips the rest.
     */
    private void fetchHost() {
        try {
            Context context = Core.getContext();
            mHostJson.put(KEY_HOST_SDKVER, Core.BASE_VERSION);
            mHostJson.put(KEY_HOST_SDKNAME, Core.BASE_VERSIONNAME);   // core sdk name
            mHostJson.put(KEY_HOST_CHNL, AppUtil.getAppChannel(context));

            PackageInfo info = AppUtil.getAppPkgInfo(context);
            if (info != null) {
                mHostJson.put(KEY_HOST_PKG, info.packageName);
                mHostJson.put(KEY_HOST_APP, info.applicationInfo.
                        loadLabel(context.getPackageManager()).toString());
                mHostJson.put(KEY_HOST_VERCODE, info.versionCode);
                mHostJson.put(KEY_HOST_VERNAME, info.versionName);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Any lookup that throws skips every put after it. The screen size is written as width "x"
     * height, so a point of 1080 by 1920 gives "1080x1920".
     */
    private void fetchSysInfo() {
        try {
            Context context = Core.getContext();
            mSysJson.put(KEY_SYS_BRAND, android.os.Build.BRAND);
            mSysJson.put(KEY_SYS_MODEL, android.os.Build.MODEL);
            mSysJson.put(KEY_SYS_HARDWARE, android.os.Build.HARDWARE);
            mSysJson.put(KEY_SYS_APILEV, android.os.Build.VERSION.SDK_INT);
            mSysJson.put(KEY_SYS_CPUABI, Build.CPU_ABI);
            mSysJson.put(KEY_SYS_FINGERPRINT, Build.FINGERPRINT);
            mSysJson.put(KEY_SYS_KERNEL, AppUtil.getLinuxKernalInfoEx());
            mSysJson.put(KEY_SYS_SECPATCH, SysPropertiesUtil.
                    getString(context, "ro.build.version.security_patch"));
            Point pt = DisplayUtil.getScreenMetrics(context);
            mSysJson.put(KEY_SYS_SCRSIZE, pt.x + "x" + pt.y);
            mSysJson.put(KEY_SYS_MODID, DeviceIDUtil.getDeviceID(context));
            mSysJson.put(KEY_SYS_COUNTRY, AppUtil.getCurrentLanguage());
            mSysJson.put(KEY_SYS_NET, NetUtil.getNetState(context));
            mSysJson.put(KEY_SYS_GAID, GaidUtil.getGaid(context));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The sign covers the data section as it is at this call, so entries added afterwards are not
     * signed. The whole body is printed to standard output before it is returned.
     */
    protected JSONObject buildRequestParam() {
        try {
            mClientJson.put(KEY_CLIENT_HOST, mHostJson);
            mClientJson.put(KEY_CLIENT_SYS, mSysJson);

            mRootJson.put(KEY_CLIENT, mClientJson);
            mRootJson.put(KEY_DATA, mDataJson);
            // Signing runs after the sections are attached, but it reads only the data section and
            // the root caller entry.
            mRootJson.put(KEY_SING, generateSign());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        System.out.println("post:"+mRootJson.toString());
        return mRootJson;
    }

    /**
     * Host and data adders write into the shared objects, and a repeated key replaces the earlier
     * value. These entries appear in the output only when buildRequestParam runs later.
     */
    public void addHostParam(String key, String jsonVal) {
        try {
            mHostJson.put(key, jsonVal);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addHostParam(String key, int jsonVal) {
        try {
            mHostJson.put(key, jsonVal);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Object and array values added here are sent but left out of the sign; only plain values are
     * signed.
     */
    public void addDataParam(String key, JSONObject jsonVal) {
        try {
            mDataJson.put(key, jsonVal);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addDataParam(String key, String jsonVal) {
        try {
            mDataJson.put(key, jsonVal);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addDataParam(String key, int jsonVal) {
        try {
            mDataJson.put(key, jsonVal);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addDataParam(String key, JSONArray jsonVal) {
        try {
            mDataJson.put(key, jsonVal);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A KEY_CALLER value added here is put in front of the signed string, so it must be set before
     * buildRequestParam.
     */
    public void addRootParam(String key, String jsonVal) {
        try {
            mRootJson.put(key, jsonVal);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hashes, in this order, the caller value, the data section's plain entries as key=value in
     * ascending key order with no separator between pairs, and then the sign key. For example,
     * data {b:2, a:"x", list:[1]} with caller "c" and key K hashes "ca=xb=2K". optString adds
     * nothing when no caller is set.
     */
    private String generateSign() {
        String sourceStr = "";

        // 取data中的所有键，按键名排序
        Iterator<String> it = mDataJson.keys();
        // The TreeMap only sorts the keys; each value is read again from mDataJson below so that
        // its type can be checked.
        SortedMap<String, String> reqMap = new TreeMap<>();

        while (it.hasNext()) {
            String key = it.next();
            String val = mDataJson.optString(key);

            reqMap.put(key, val);
        }

        try {
            Set<String> keySet = reqMap.keySet();

            for (Iterator<String> iter = keySet.iterator(); iter.hasNext(); ) {
                String k = iter.next();

                // 拼接字符串，排除对象和数组
                Object val = mDataJson.get(k);
                // Nested arrays and objects are skipped, so a change inside them does not change
                // the sign.
                if (val instanceof JSONArray) {
                    continue;
                } else if (val instanceof JSONObject) {
                    continue;
                }

                // Values are turned into text with toString, so an int 2 becomes "2".
                sourceStr += k + "=" + val.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String callerVal = mRootJson.optString(KEY_CALLER);
        sourceStr = callerVal + sourceStr + getSignKey();
        return MD5Util.md5(sourceStr);
    }

    /**
     * Appended last before hashing, so every request type that returns a different key produces a
     * different sign for the same data.
     */
    protected abstract String getSignKey();
}
