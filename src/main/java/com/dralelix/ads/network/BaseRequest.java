package com.dralelix.ads.network;

import com.dralelix.ads.HippoSdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * A signed request to the ad server: the app key goes in the host part and the app secret is the
 * sign key. sendRequest() blocks, so it runs off the main thread.
 */
public class BaseRequest extends BaseRequestParam {
    private static final int TIMEOUT_MS = 30000;
    private static final int CODE_OK = 0;

    public interface ResponseListener {
        void onResponseSuccess(Response response, JSONObject body);

        void onResponseFailure(Exception e);
    }

    public static class Response {
        public final int httpCode;
        public final JSONObject json;

        Response(int httpCode, JSONObject json) {
            this.httpCode = httpCode;
            this.json = json;
        }
    }

    private final String mPath;
    private final ResponseListener mListener;

    public BaseRequest(String path, ResponseListener listener) {
        mPath = path;
        mListener = listener;
        addHostParam(KEY_HOST_KEY, HippoSdk.getAppKey());
    }

    @Override
    protected String getSignKey() {
        return HippoSdk.getAppSecret();
    }

    /**
     * Posts the signed JSON to ApiUrls.buildUrl(path). A reply with code 0 hands its "data" object
     * on as body; anything else reaches onResponseFailure.
     */
    public void sendRequest() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ApiUrls.buildUrl(mPath)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(buildRequestParam().toString().getBytes(StandardCharsets.UTF_8));
            }
            int httpCode = connection.getResponseCode();
            if (httpCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("http " + httpCode + " from " + mPath);
            }
            JSONObject json = new JSONObject(readAll(connection.getInputStream()));
            JSONObject data = json.optJSONObject(KEY_DATA);
            if (json.optInt("code", -1) != CODE_OK || data == null) {
                throw new Exception("server refused " + mPath + ": " + json.optString("msg"));
            }
            mListener.onResponseSuccess(new Response(httpCode, json), data);
        } catch (Exception e) {
            mListener.onResponseFailure(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = input.read(buffer); n > 0; n = input.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
