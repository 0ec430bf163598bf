package com.dralelix.ads.network.request;

import com.dralelix.ads.network.ApiUrls;
import com.dralelix.ads.network.BaseRequest;

/**
 * Asks the ad server for the app's ads config: the ads, their references and the extra values.
 */
public class AdsConfigRequest extends BaseRequest {

    private AdsConfigRequest(ResponseListener listener) {
        super(ApiUrls.REQUEST_ADS_PATH, listener);
    }

    public static AdsConfigRequest create(ResponseListener listener) {
        return new AdsConfigRequest(listener);
    }
}
