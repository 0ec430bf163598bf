package com.dralelix.ads;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.clashofspace.happy.MainActivity;
import com.dralelix.analytics.AnalyticsManager;
import com.dralelix.report.ReportConfig;
import com.dralelix.report.ReportManager;
import com.dralelix.thread.CoreThreadManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubhost.AdServer;

/**
 * What the tests share: the ad server stand-in with the demo data, the app as installed, and a
 * fresh SDK start (HippoSdk keeps its state in statics for the whole process).
 */
public final class SdkHarness {
    /**
     * Only one server runs at a time; startServer and stopServer replace and clear this reference.
     */
    public static AdServer server;

    /** The demo data; change it before startServer() to serve other answers. */
    public static JSONObject demoData() throws Exception {
        return AdServer.readData(AdServer.DEMO_DATA);
    }

    /**
     * The first app entry in the served data, where its res config such as "ad_networks" lives.
     */
    public static JSONObject demoApp(JSONObject data) throws Exception {
        return data.getJSONArray("apps").getJSONObject(0);
    }

    public static void startServer(JSONObject data) throws Exception {
        // Stops the previous server first, so a test can call startServer again with new data.
        stopServer();
        server = AdServer.startAsProxy(data);
        Application app = RuntimeEnvironment.getApplication();
        // The SDK's network requests and network checks need these permissions.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Resetting the init state lets the next launch run a full SDK start again.
        setStatic(HippoSdk.class, "initState", HippoSdk.STATE_NONE);
        setStatic(HippoSdk.class, "networkChangeCount", 0);
        // analytics and reports as in a new process: no instances yet, events held until they
        // start, and nothing reported before the config says who the user is
        setStatic(AnalyticsManager.class, "mInstances", null);
        setStatic(ReportManager.class, "sContext", null);
        ReportConfig.setAlphaUser(false);
        // Replaces the queue's pending list with an empty one, so analytics tasks from an earlier
        // test can't run in this one.
        Field analyticsTasks = CoreThreadManager.class.getDeclaredField("sAnalyticsTasks");
        analyticsTasks.setAccessible(true);
        Object queue = analyticsTasks.get(null);
        Field pending = queue.getClass().getDeclaredField("mPending");
        pending.setAccessible(true);
        pending.set(queue, new ArrayList<Runnable>());
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static ActivityController<MainActivity> launch() throws Exception {
        // setup() runs the activity's create, start and resume, which starts the SDK.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitStart();
        return controller;
    }

    /**
     * Waits until the SDK's start has ended and its worker threads are idle (a failed start may
     * still have a request on its way), running the main thread meanwhile.
     */
    public static int awaitStart() throws Exception {
        // The worker pool is private to CoreThreadManager, so it is reached by reflection to read
        // its active thread count.
        Field poolField = CoreThreadManager.class.getDeclaredField("sThreadPool");
        poolField.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) poolField.get(null);
        // After 20 s the wait stops even if the start has not ended. The returned state lets the
        // caller tell the two cases apart.
        long deadline = System.currentTimeMillis() + 20000;
        do {
            // A do-while idles at least once, even when the start had already ended.
            idleFor(20);
        } while ((HippoSdk.getInitState() == HippoSdk.STATE_INITING || pool.getActiveCount() > 0)
                && System.currentTimeMillis() < deadline);
        return HippoSdk.getInitState();
    }

    /** Lets worker threads run for a while, running the main thread meanwhile. */
    public static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        // Runs once more after the last sleep, to catch work that was posted during it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for what the worker threads still send, running the main thread meanwhile. */
    public static boolean eventually(Callable<Boolean> condition) throws Exception {
        // Checks up to 500 times with about 20 ms between, so a condition gets at least 10 s.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            idleFor(20);
        }
        // The condition is checked once more, so a late success still counts.
        return condition.call();
    }

    /** What was logged under the tag, e.g. by the Firebase and Unity stand-ins. */
    public static List<String> logged(String tag) {
        // A fresh list on each call, so a caller can keep it while more logs arrive.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The events the Firebase stand-in logged, as "name Bundle[{...}]". */
    public static List<String> firebaseEvents() {
        return logged("FirebaseAnalytics");
    }

    public static void setNetworkConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected wifi network or none at all; with none, NetUtil.getNetState returns
        // NETWORK_NONE.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    public static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        // The null target sets a static field; boxed values such as 0 are unboxed into primitive
        // fields.
        field.set(null, value);
    }
}
