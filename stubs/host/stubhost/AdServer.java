package stubhost;

import com.dralelix.ads.network.ApiUrls;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's ad server, on loopback. It serves each app of its data (key, secret, res
 * and ads config) to a request that carries the app's key and a sign made with its secret, and
 * keeps the alpha uploads it receives. It speaks https only, as the SDK does: the JVM's http and
 * https proxy settings point at a tunnel port that takes each CONNECT on to the TLS server and
 * refuses plain http. The TLS server's certificate, made once a process with the JDK's keytool,
 * names the SDK's production host, and this JVM trusts that certificate alone.
 */
public class AdServer {
    public static final String DEMO_DATA = "stubs/data/apps.json";

    private static SSLContext sTls;

    private final JSONObject mData;
    private final List<JSONObject> mUploads = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final HttpsServer mServer;
    private final ServerSocket mTunnel;

    private AdServer(JSONObject data) throws Exception {
        mData = data;
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        mServer.createContext("/", this::handle);
        mServer.start();
        mTunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(this::acceptTunnels);
    }

    public static JSONObject readData(String path) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    /**
     * Starts the server on free loopback ports, points this JVM's http and https proxies at its
     * tunnel, so that no request leaves the machine, and has https trust its certificate.
     */
    public static AdServer startAsProxy(JSONObject data) throws Exception {
        AdServer server = new AdServer(data);
        String port = String.valueOf(server.mTunnel.getLocalPort());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
        return server;
    }

    /** A key and a self-signed certificate for the SDK's production host, trusted alone. */
    private static synchronized SSLContext tls() throws Exception {
        if (sTls == null) {
            String host = new URL(ApiUrls.PROD_HOST).getHost();
            String password = "adserver";
            Path store = Files.createTempDirectory("adserver").resolve("tls.p12");
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "adserver", "-keyalg", "EC", "-dname", "CN=" + host,
                    "-ext", "SAN=dns:" + host, "-validity", "2", "-storetype", "PKCS12",
                    "-keystore", store.toString(), "-storepass", password)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make the server's certificate");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                keys.load(in, password.toCharArray());
            }
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("adserver", keys.getCertificate("adserver"));
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password.toCharArray());
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(trusted);
            sTls = SSLContext.getInstance("TLS");
            sTls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        }
        return sTls;
    }

    public List<JSONObject> uploads() {
        return mUploads;
    }

    public void stop() {
        mServer.stop(0);
        try {
            mTunnel.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private void acceptTunnels() {
        while (!mTunnel.isClosed()) {
            try {
                Socket client = mTunnel.accept();
                daemon(() -> tunnel(client));
            } catch (IOException e) {
                // the tunnel port was closed by stop()
            }
        }
    }

    /** Answers a CONNECT, then carries the bytes both ways between the client and the TLS server. */
    private void tunnel(Socket client) {
        try (Socket from = client; Socket to = new Socket(InetAddress.getLoopbackAddress(), mServer.getAddress().getPort())) {
            InputStream in = from.getInputStream();
            StringBuilder head = new StringBuilder();
            for (int b = in.read(); b >= 0; b = in.read()) {
                head.append((char) b);
                if (head.toString().endsWith("\r\n\r\n")) {
                    break;
                }
            }
            if (!head.toString().startsWith("CONNECT ")) {
                from.getOutputStream().write("HTTP/1.1 400 Bad Request\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> copy(in, to));
            copy(to.getInputStream(), from);
        } catch (IOException e) {
            // a side closed the connection
        }
    }

    private static void copy(InputStream in, Socket to) {
        try {
            in.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // a side closed the connection
        }
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "AdServer");
        thread.setDaemon(true);
        thread.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = answer(exchange.getRequestURI().getPath(), new JSONObject(request));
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
}
