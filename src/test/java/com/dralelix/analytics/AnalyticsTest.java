/*
 * Robolectric tests of where analytics events end up once the SDK has started. The destinations
 * are the Firebase events the harness records, each a name followed by a space and its Bundle
 * text; Umeng's settings in shared preferences; and the alpha uploads the local server keeps. Each
 * test starts the server, launches MainActivity and sends events through AnalyticsManager. It then
 * polls with eventually rather than asserting at once. ReportManager.HIPPO_ADSCENE is static, so
 * tearDown resets it as well as stopping the server.
 */
package com.dralelix.analytics;

import static com.dralelix.ads.SdkHarness.demoApp;
import static com.dralelix.ads.SdkHarness.demoData;
import static com.dralelix.ads.SdkHarness.eventually;
import static com.dralelix.ads.SdkHarness.firebaseEvents;
import static com.dralelix.ads.SdkHarness.launch;
import static com.dralelix.ads.SdkHarness.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.dralelix.ads.SdkHarness;
import com.dralelix.report.ReportManager;
import com.dralelix.util.GaidUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @After
    public void tearDown() {
        ReportManager.HIPPO_ADSCENE = "";
        SdkHarness.stopServer();
    }

    /**
     * Matches by prefix. Callers pass the name with a trailing space, so "level_one " matches only
     * the event named level_one and not, say, level_one_b.
     */
    private static boolean firebaseHas(String start) {
        for (String event : firebaseEvents()) {
            if (event.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The server's handler threads append to this synchronized list. Copying it first through
     * toArray, which holds the list's lock, keeps the loop from meeting an add that happens at the
     * same moment.
     */
    private static List<String> uploadedEvents() throws Exception {
        List<String> events = new ArrayList<>();
        for (JSONObject upload : new ArrayList<>(SdkHarness.server.uploads())) {
            events.add(upload.getString("event"));
        }
        return events;
    }

    @Test
    public void sdkStartDeliversItsEventsToEachPlatformAndTheServer() throws Exception {
        startServer(demoData());
        launch();
        assertTrue(eventually(() -> firebaseEvents().size() >= 5 && uploadedEvents().size() >= 2));

        List<String> names = new ArrayList<>();
        for (String event : firebaseEvents()) {
            // The name is everything before the first space; the Bundle text is dropped.
            names.add(event.substring(0, event.indexOf(' ')));
        }
        // the config events come before the analytics start: they are held, then delivered in order
        assertEquals("[hp_sdk_config_request_start, hp_sdk_config_request_result, select_content,"
                + " hp_sdk_ad_platform_init, hp_sdk_ad_platform_init]", names.toString());
        // Umeng is started with the config's key
        assertTrue(eventually(() -> "5c1a2b3c4d5e6f7a8b9c0d1e".equals(RuntimeEnvironment.getApplication()
                .getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE).getString("appkey", null))));
        // the alpha user's events reach the server with the GAID, from the report's start on
        assertEquals("[hp_sdk_ad_platform_init, hp_sdk_ad_platform_init]", uploadedEvents().toString());
        // Every upload, not just one, must carry the device's GAID and level 3. The platform
        // values are collected so that the check below can confirm both ad platforms reported
        // their init.
        List<String> platforms = new ArrayList<>();
        for (JSONObject upload : SdkHarness.server.uploads()) {
            assertEquals(GaidUtil.getGaid(RuntimeEnvironment.getApplication()), upload.getString("gaid"));
            assertEquals(3, upload.getInt("level"));
            platforms.add(upload.getJSONObject("values").getString("platform"));
        }
        assertTrue(platforms.containsAll(Arrays.asList("GP", "ironsource")));
    }

    @Test
    public void theLevelFilterDropsAnalyticsEventsButNotReports() throws Exception {
        startServer(demoData());
        launch();
        AnalyticsManager.sendCustomEvent(0, "level_zero", new HashMap<String, String>());
        AnalyticsManager.sendCustomEvent(1, "level_one", new HashMap<String, String>());

        assertTrue(eventually(() -> firebaseHas("level_one ") && uploadedEvents().contains("level_zero")));
        // Level 0 is expected at the server but not at Firebase. This is checked only after both
        // level_one and the level_zero upload have been seen, so level_zero has had its chance to
        // arrive.
        assertFalse(firebaseHas("level_zero "));
    }

    @Test
    public void aDisabledEntryIsSkippedAndOtherUsersUploadNothing() throws Exception {
        JSONObject data = demoData();
        JSONObject res = demoApp(data).getJSONObject("res");
        res.put("alpha_user", false);
        // org.json accepts the unquoted names and values here. The Umeng entry is switched off,
        // and Fire is left with no enable key.
        res.put("analytics", new JSONArray("[{platform: Umeng, enable: false}, {platform: Fire}]"));
        startServer(data);
        launch();
        AnalyticsManager.sendCustomEvent(2, "after_start", new HashMap<String, String>());

        assertTrue(eventually(() -> firebaseHas("after_start ")));
        // With alpha_user false nothing is uploaded; this is checked only after after_start has
        // reached Firebase, so the SDK has already run.
        assertEquals(0, SdkHarness.server.uploads().size());
    }

    @Test
    public void firebaseBundlesCarryVersionSceneMemoryAndStack() throws Exception {
        startServer(demoData());
        launch();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // The values are in bytes: 1536 MiB free of 4096 MiB total. The bundle must show them as
        // 1536 and 4096, with the ratio 1536 / 4096 = 0.375.
        memory.availMem = 1536L << 20;
        memory.totalMem = 4096L << 20;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
        Map<String, String> values = new HashMap<>();
        // The caller's sdk_version must not survive; the bundle is expected to carry the SDK's own
        // version string instead.
        values.put("sdk_version", "the caller's");
        values.put("stage", "7");
        AnalyticsManager.sendCustomEvent(2, "map_event", values);
        assertTrue(eventually(() -> firebaseHas("map_event ")));
        ReportManager.HIPPO_ADSCENE = "boss_fight";
        AnalyticsManager.sendCustomEvent(2, "scene_event", new HashMap<String, String>());
        AnalyticsManager.sendCustomEvent(2, "ad", "banner", "GP");
        AnalyticsManager.errorEvent("error", "where", new IllegalStateException("boom"));
        assertTrue(eventually(() -> firebaseEvents().toString().contains("IllegalStateException")));

        String all = firebaseEvents().toString();
        // Cuts out map_event's own Bundle text, from its name to the first ] after it, so that
        // entries of other events can't satisfy the checks.
        String mapEvent = all.substring(all.indexOf("map_event "), all.indexOf("]", all.indexOf("map_event ")));
        // map_event was sent before the scene was set, so it carries hippo_default. The runtime
        // memory entries vary with the JVM and are checked by key alone.
        for (String entry : new String[]{"stage=7", "sdk_version=2300_2.3.0", "game_scene=hippo_default",
                "total_mem=4096", "avail_mem=1536", "ratio_mem=0.375", "total_rt_mem=", "used_rt_mem=", "ratio_rt_mem="}) {
            assertTrue(entry, mapEvent.contains(entry));
        }
        assertTrue(all.substring(all.indexOf("scene_event ")).contains("game_scene=boss_fight"));
        // The ad event becomes select_content, with each of its three values prefixed by the
        // version string and an underscore.
        assertTrue(all.contains("select_content Bundle[{item_name=2300_2.3.0_GP, content_type=2300_2.3.0_ad,"
                + " item_id=2300_2.3.0_banner}]"));
        assertTrue(all.contains("item_name=2300_2.3.0_java.lang.IllegalStateException: boom"));
    }
}
