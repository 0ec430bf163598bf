/*
 * Builds full endpoint URLs by putting one of three fixed hosts in front of an API path constant.
 * AdsConfig.isDevMode() picks the development host; otherwise a fixed literal check picks between
 * the test and production hosts.
 */
package com.dralelix.ads.network;

import com.dralelix.ads.AdsConfig;

public class ApiUrls {

    public final static String TEST_HOST = "http://test.adservice.example:8080";
    public final static String PROD_HOST = "https://sdk.adservice.example";
    public final static String DEV_HOST = "http://192.168.1.33:9010";

    public final static String REQUEST_RES_PATH = "/api/sdk.ad.requestRes";
    public final static String REQUEST_ADS_PATH = "/api/sdk.ad.requestAds";
    public final static String UPLOAD_RESULT_PATH = "/api/sdk.ad.uploadResult";
    public final static String UPLOAD_ALPHA_PATH = "/api/sdk.ad.uploadAlphaData";

    /**
     * The host and path are joined with no separator added, so paths must start with "/". For
     * example, REQUEST_ADS_PATH in dev mode gives DEV_HOST followed by /api/sdk.ad.requestAds.
     */
    public static String buildUrl(String path) {
        StringBuilder urlBuilder = new StringBuilder();
        if (AdsConfig.isDevMode()) {
            urlBuilder.append(DEV_HOST);
        } else {
            if ("infect".equals("")) {
                urlBuilder.append(TEST_HOST);
            } else {
                urlBuilder.append(PROD_HOST);
            }
        }

        urlBuilder.append(path);

        return urlBuilder.toString();
    }
}
