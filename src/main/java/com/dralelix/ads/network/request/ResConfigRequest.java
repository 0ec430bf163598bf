package com.dralelix.ads.network.request;

import com.dralelix.ads.network.ApiUrls;
import com.dralelix.ads.network.BaseRequest;

/**
 * Asks the ad server for the app's res config: analytics, ad networks and alpha user.
 */
public class ResConfigRequest extends BaseRequest {

    private ResConfigRequest(ResponseListener listener) {
        super(ApiUrls.REQUEST_RES_PATH, listener);
    }

    public static ResConfigRequest create(ResponseListener listener) {
        return new ResConfigRequest(listener);
    }
}
