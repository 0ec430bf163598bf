package stubhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's ad server, on loopback. It serves each app of its data (key, secret, res
 * and ads config) to a request that carries the app's key and a sign made with its secret, and
 * keeps the alpha uploads it receives. The SDK reaches it through the JVM's http proxy settings.
 */
public class AdServer {
    public static final String DEMO_DATA = "stubs/data/apps.json";

    private final JSONObject mData;
    private final List<JSONObject> mUploads = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final HttpServer mServer;

    private AdServer(JSONObject data) throws IOException {
        mData = data;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static JSONObject readData(String path) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    /**
     * Starts the server on a free loopback port and points this JVM's http and https proxies at it,
     * so that no request leaves the machine.
     */
    public static AdServer startAsProxy(JSONObject data) throws IOException {
        AdServer server = new AdServer(data);
        String port = String.valueOf(server.mServer.getAddress().getPort());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        return server;
    }

    public List<JSONObject> uploads() {
        return mUploads;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            reply = answer(exchange.getRequestURI().getPath(), new JSONObject(readAll(exchange.getRequestBody())));
        } catch (Exception e) {
            reply = error(400, "bad request: " + e.getMessage());
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.optInt("code") == 404 ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, JSONObject request) throws Exception {
        JSONObject app = findApp(request.getJSONObject("client").getJSONObject("host").optString("app_key"));
        if (app == null) {
            return error(1001, "unknown app key");
        }
        JSONObject data = request.getJSONObject("data");
        if (!sign(request.optString("caller"), data, app.getString("secret")).equals(request.optString("sign"))) {
            return error(1002, "wrong sign");
        }
        switch (path) {
            case "/api/sdk.ad.requestRes":
                return ok(app.getJSONObject("res"));
            case "/api/sdk.ad.requestAds":
                return ok(app.getJSONObject("ads"));
            case "/api/sdk.ad.uploadAlphaData":
                data.put("app_key", app.getString("key"));
                mUploads.add(data);
                System.out.println("AdServer: alpha upload " + data);
                return ok(new JSONObject());
            default:
                return error(404, "no such path: " + path);
        }
    }

    private JSONObject findApp(String key) throws JSONException {
        JSONArray apps = mData.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getJSONObject(i).getString("key").equals(key)) {
                return apps.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The sign: MD5 of caller, then "key=value" for each plain data value in key order, then the
     * app's secret.
     */
    static String sign(String caller, JSONObject data, String secret) throws Exception {
        StringBuilder source = new StringBuilder(caller);
        TreeSet<String> keys = new TreeSet<>();
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        for (String key : keys) {
            Object value = data.get(key);
            if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
                source.append(key).append('=').append(value);
            }
        }
        source.append(secret);
        byte[] hash = MessageDigest.getInstance("MD5").digest(source.toString().getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, hash));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
    }

    private static JSONObject error(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
