/*
 * Robolectric tests of the SDK start that MainActivity triggers. Each test runs the local server
 * on the demo data, sometimes altered, and then launches the activity or calls HippoSdk.init
 * itself. It then checks HippoSdk.getInitState and the start results logged under the MainActivity
 * tag. startServer always comes before the launch, and tearDown restores the network and stops the
 * server so that no test inherits another's connectivity or data.
 */
package com.dralelix.ads;

import static com.dralelix.ads.SdkHarness.awaitStart;
import static com.dralelix.ads.SdkHarness.demoApp;
import static com.dralelix.ads.SdkHarness.demoData;
import static com.dralelix.ads.SdkHarness.idleFor;
import static com.dralelix.ads.SdkHarness.launch;
import static com.dralelix.ads.SdkHarness.setNetworkConnected;
import static com.dralelix.ads.SdkHarness.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.clashofspace.happy.MainActivity;
import com.dralelix.util.ACache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    /**
     * JUnit runs this even after a failed test, so the network that the retry test switches off is
     * never still off for the next test.
     */
    @After
    public void tearDown() {
        setNetworkConnected(true);
        SdkHarness.stopServer();
    }

    /**
     * Start outcomes in the order MainActivity logged them, each either "hippo sdk start: success"
     * or "hippo sdk start failed: " followed by a reason.
     */
    private static List<String> startResults() {
        return SdkHarness.logged("MainActivity");
    }

    @Test
    public void mainActivityStartsTheSdkWithTheManifestKeys() throws Exception {
        startServer(demoData());
        launch();

        // the server stand-in answers https alone
        assertEquals(HippoSdk.STATE_SUCCESS, HippoSdk.getInitState());
        // A list prints as "[a, b]", so this also proves that the start reported exactly once.
        assertEquals("[hippo sdk start: success]", startResults().toString());
        assertEquals("initialized with ca-app-pub-0000000000000001~0000000001",
                ShadowLog.getLogsForTag("MobileAds").get(0).msg);
        // ironsource has no SDK in the app: its references are dropped, GP's stay by ecpm
        SdkConfig.HippoAdConfig interest = HippoSdk.getSdkConfig().hippoAds.get("level_end");
        // Checking both the count and index 0 catches a lost id as well as a wrong order.
        assertEquals(2, interest.adIds.size());
        assertEquals("ca-app-pub-0000000000000001/interest-b", interest.adIds.get(0).adId);
        // The server's raw answers are cached in ACache under sdk_config_res and sdk_config_ads
        // and are read back from there.
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        assertTrue(cache.getAsJSONObject("sdk_config_res").getBoolean("alpha_user"));
        assertEquals(4, cache.getAsJSONObject("sdk_config_ads").getJSONArray("ads").length());
    }

    @Test
    public void serverRefusalsEndTheStartInFailure() throws Exception {
        JSONObject unknownKey = demoData();
        demoApp(unknownKey).put("key", "another_app");
        JSONObject wrongSecret = demoData();
        demoApp(wrongSecret).put("secret", "another_secret");
        JSONObject noAnalytics = demoData();
        demoApp(noAnalytics).getJSONObject("res").put("analytics", new JSONArray());
        // Each pair holds the text that follows "hippo sdk start failed: " and the ending of that
        // message. The first two endings are the server's errors for an unknown key (1001) and a
        // bad sign (1002). The third ending comes from the SDK after the server returns an empty
        // analytics list.
        String[][] expected = {{"resource data is invalid", "unknown app key"}, {"resource data is invalid", "wrong sign"},
                {"initAnalytics Fail", "Analytics config is null"}};
        JSONObject[] data = {unknownKey, wrongSecret, noAnalytics};
        for (int i = 0; i < data.length; i++) {
            // The log outlives each launch, so it is cleared first; otherwise get(0) would keep
            // returning the first run's line.
            ShadowLog.reset();
            startServer(data[i]);
            launch();
            assertEquals(HippoSdk.STATE_FAILED, HippoSdk.getInitState());
            String first = startResults().get(0);
            assertTrue(first, first.startsWith("hippo sdk start failed: " + expected[i][0])
                    && first.endsWith(expected[i][1]));
        }
    }

    @Test
    public void noNetworkFailsAndAConnectivityChangeRetries() throws Exception {
        startServer(demoData());
        setNetworkConnected(false);
        ActivityController<MainActivity> app = launch();
        assertEquals(HippoSdk.STATE_FAILED, HippoSdk.getInitState());
        assertEquals("[hippo sdk start failed: request api fail: no network]", startResults().toString());

        setNetworkConnected(true);
        // the first change after registering is the sticky one and is not taken as a change
        app.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(HippoSdk.STATE_FAILED, awaitStart());
        app.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // the retry runs on a worker while the state stays failed until it succeeds; the state is
        // set just before the listener hears of it, so wait for the listener
        for (int i = 0; i < 1000 && !startResults().contains("hippo sdk start: success"); i++) {
            // At most 1000 rounds of idleFor(20); if success never shows, the asserts below fail.
            idleFor(20);
        }
        assertEquals(HippoSdk.STATE_SUCCESS, HippoSdk.getInitState());
        assertTrue(startResults().contains("hippo sdk start: success"));
    }

    /**
     * The server is up with valid data, so only the context can fail the start: a ContextWrapper
     * is neither an Activity nor an Application, even though it wraps one. The one-element list
     * shows that the listener heard one failure and no success.
     */
    @Test
    public void aContextThatIsNoActivityNorApplicationFails() throws Exception {
        startServer(demoData());
        final List<String> failures = new ArrayList<>();
        HippoSdk.setSdkListener(new SdkListener() {
            @Override
            public void onLoadSuccess() {
                failures.add("success");
            }

            @Override
            public void onLoadFailed(String msg) {
                failures.add(msg);
            }
        });
        HippoSdk.init(new ContextWrapper(RuntimeEnvironment.getApplication()), "", "", "release");

        assertEquals(HippoSdk.STATE_FAILED, HippoSdk.getInitState());
        assertEquals("[context is not application or activity]", failures.toString());
    }
}
