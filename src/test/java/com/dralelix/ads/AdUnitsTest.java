/*
 * Robolectric tests for ad units, the AbsBaseAdRealize objects that HippoSdk builds from a
 * configured ad's references to its platforms. A unit is loaded with onLoad, shown with
 * onAttachToScreen, and reports through an InsideAdEventListener that here writes each callback as
 * text into events. Assertions compare that text, the unit's load state, views added to the
 * activity, and log lines. The last test swaps the first ad network in the demo config for a dex
 * platform and checks each reason the SDK refuses to load it.
 */
package com.dralelix.ads;

import static com.dralelix.ads.SdkHarness.demoApp;
import static com.dralelix.ads.SdkHarness.demoData;
import static com.dralelix.ads.SdkHarness.idleFor;
import static com.dralelix.ads.SdkHarness.launch;
import static com.dralelix.ads.SdkHarness.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dralelix.ads.base.AbsBaseAdRealize;
import com.dralelix.ads.base.AbsBaseAdViewRealize;
import com.dralelix.ads.base.InsideAdEventListener;
import com.dralelix.util.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdUnitsTest {
    /**
     * Every callback becomes one "event verb" entry, so a whole sequence can be checked with one
     * toString comparison.
     */
    private final List<String> events = new ArrayList<>();
    private final InsideAdEventListener listener = new InsideAdEventListener() {
        @Override
        public void onAdLoaded(String eventName, String adId) {
            events.add(eventName + " loaded");
        }

        @Override
        public void onAdError(String eventName, int errorCode, String errorMsg) {
            events.add(eventName + " error " + errorCode + " " + errorMsg);
        }

        @Override
        public void onAdShowed(String eventName, String adId) {
            events.add(eventName + " showed");
        }

        @Override
        public void onAdClosed(String eventName, String adId) {
            events.add(eventName + " closed");
        }

        @Override
        public void onAdRewarded(String eventName, String adId) {
            events.add(eventName + " rewarded");
        }
    };

    @After
    public void tearDown() {
        SdkHarness.stopServer();
    }

    /**
     * The event name is the hippo id plus "_event". The result is null when the SDK builds no unit
     * for the ad, as in dexPlatformGuards.
     */
    private static List<AbsBaseAdRealize> units(String hippoId, AbsBaseAdViewRealize.BannerPosition position,
                                                InsideAdEventListener listener) {
        return HippoSdk.createAdRealizes(hippoId + "_event", HippoSdk.getSdkConfig().hippoAds.get(hippoId), listener, position);
    }

    /**
     * The demo "level_end" ad has two interstitial units, the higher-ecpm one first. A shown unit
     * is no longer ready.
     */
    @Test
    public void interstitialUnitsLoadAndShowThroughTheSdk() throws Exception {
        startServer(demoData());
        Activity activity = launch().get();
        List<AbsBaseAdRealize> interstitials = units("level_end", null, listener);

        // The first unit is the one with the higher ecpm, since the config orders references by
        // ecpm, highest first.
        assertEquals(2, interstitials.size());
        AbsBaseAdRealize best = interstitials.get(0);
        assertEquals("ca-app-pub-0000000000000001/interest-b", best.getAdID());
        best.onLoad(best.getAdID(), 0);
        // Load callbacks come from worker threads and the main looper, so the test lets both run
        // before checking the state.
        idleFor(20);
        assertEquals(AbsBaseAdRealize.LOAD_STATE_LOADED, best.getAdLoadstate());
        assertTrue(best.checkAdsIsReady());
        best.onAttachToScreen(activity);
        idleFor(20);
        assertEquals("[level_end_event loaded, level_end_event showed, level_end_event closed]", events.toString());
        assertFalse("a shown ad is spent", best.checkAdsIsReady());
    }

    /**
     * A rewarded unit reports loaded, showed, rewarded and closed in that order. An empty id fails
     * the load, and a non-Activity context blocks the show.
     */
    @Test
    public void rewardedVideoRewardsAndRefusesWhatItCannotDo() throws Exception {
        startServer(demoData());
        Activity activity = launch().get();
        AbsBaseAdRealize reward = units("extra_life", null, listener).get(0);
        reward.onLoad(reward.getAdID(), 0);
        idleFor(20);
        reward.onAttachToScreen(activity);
        idleFor(20);
        assertEquals("[extra_life_event loaded, extra_life_event showed, extra_life_event rewarded,"
                + " extra_life_event closed]", events.toString());

        events.clear();
        AbsBaseAdRealize noId = units("extra_life", null, listener).get(0);
        noId.onLoad("", 0);
        idleFor(20);
        // An empty id fails at once with error code 1 and never becomes ready.
        assertEquals("[extra_life_event error 1 request is invalid]", events.toString());
        assertFalse(noId.checkAdsIsReady());

        AbsBaseAdRealize noActivity = units("extra_life", null, listener).get(0);
        noActivity.init(RuntimeEnvironment.getApplication(), noActivity.getAdID());
        noActivity.onLoad(noActivity.getAdID(), 0);
        idleFor(20);
        // Showing needs an Activity. With the application context nothing is shown, the unit stays
        // loaded, and the refusal is logged under "ads_sdk".
        noActivity.onAttachToScreen(RuntimeEnvironment.getApplication());
        idleFor(20);
        assertEquals(AbsBaseAdRealize.LOAD_STATE_LOADED, noActivity.getAdLoadstate());
        assertEquals("This context is not activity", ShadowLog.getLogsForTag("ads_sdk").get(0).msg);

        // ironsource is configured but has no engine: its reference yields no unit
        HippoSdk.getSdkConfig().initAds(new JSONObject("{ads: [{id: mixed, type: reward, enable: true, reference: ["
                + "{platform_name: ironsource, id: is, ecpm: 9}, {platform_name: GP, id: gp, ecpm: 1}]}]}"));
        // Although ironsource has the higher ecpm, only the GP reference becomes a unit.
        List<AbsBaseAdRealize> mixed = units("mixed", null, listener);
        assertEquals(1, mixed.size());
        assertEquals("gp", mixed.get(0).getAdID());
    }

    /**
     * Banner and native units add views to the activity's content frame, but only after loading;
     * detaching removes only the banner's view.
     */
    @Test
    public void viewUnitsShowOnTheActivityContent() throws Exception {
        startServer(demoData());
        Activity activity = launch().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        AbsBaseAdRealize banner = units("main_banner", AbsBaseAdViewRealize.BannerPosition.TOP, listener).get(0);
        AbsBaseAdRealize nativeAd = units("main_native", null, listener).get(0);
        banner.onAttachToScreen(activity);
        // Attaching before a load adds nothing and is not remembered, which is why the units are
        // attached again after loading.
        assertEquals("nothing shows before it loads", 0, content.getChildCount());

        banner.onLoad(banner.getAdID(), 0);
        nativeAd.onLoad(nativeAd.getAdID(), 0);
        idleFor(20);
        banner.onAttachToScreen(activity);
        nativeAd.onAttachToScreen(activity);
        assertEquals(2, content.getChildCount());
        View bannerView = content.getChildAt(0);
        // BannerPosition.TOP places the banner at the top, centred horizontally.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) bannerView.getLayoutParams()).gravity);
        assertEquals("Ad ca-app-pub-0000000000000001/native-a", ((TextView) content.getChildAt(1)).getText().toString());
        assertEquals(AbsBaseAdRealize.LOAD_STATE_SHOWED, banner.getAdLoadstate());

        // detachAd removes the banner's view, and the one child left is the native view.
        banner.detachAd();
        assertEquals(1, content.getChildCount());
        assertFalse(content.getChildAt(0) == bannerView);
    }

    /**
     * For each case the first ad network is made a non-local dex platform, and the SDK still
     * starts but builds no unit, logging the reason under "hippo_sdk".
     */
    @Test
    public void dexPlatformGuards() throws Exception {
        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        // Not real dex content, so even a file whose MD5 matches can't yield the engine class.
        byte[] dex = "not really a dex".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(new File(filesDir, "gp.dex"))) {
            out.write(dex);
        }
        // Written next to the files dir, so that "../outside.dex" names a file that does exist.
        try (FileOutputStream out = new FileOutputStream(new File(filesDir.getParentFile(), "outside.dex"))) {
            out.write(dex);
        }
        // The MD5 of the file actually written, which the cases use as the matching value.
        String md5 = MD5Util.md5(new File(filesDir, "gp.dex"));
        // dex file, its MD5 in the config, what stops the load
        String[][] cases = {{"absent.dex", md5, "dex file{absent.dex} is absent"},
                {"gp.dex", "0123", "dex file{gp.dex} md5 differs from the config"},
                {"../outside.dex", md5, "dex file{../outside.dex} is outside of files dir"},
                {"gp.dex", md5, "can not create object{com.dralelix.ads.platform.admob.AdmobAdEnginer}"}};
        for (String[] dexCase : cases) {
            // Fresh demo data for each case, so one case's edits don't carry into the next.
            JSONObject data = demoData();
            // Turns the first ad network into a dex platform with this case's file, MD5 and engine
            // class.
            demoApp(data).getJSONObject("res").getJSONArray("ad_networks").getJSONObject(0)
                    .put("local", false).put("dex_file", dexCase[0]).put("dex_md5", dexCase[1])
                    .put("clz_name", "com.dralelix.ads.platform.admob.AdmobAdEnginer");
            // Clears earlier logs, so the message check below can only match this case's launch.
            ShadowLog.reset();
            startServer(data);
            launch();
            // A platform that can't load does not fail the SDK's start.
            assertEquals(HippoSdk.STATE_SUCCESS, HippoSdk.getInitState());
            assertNull("the platform's references are dropped", units("level_end", null, listener));
            // The first two messages are the ones AppInfoUtil.isDexAvailable logs.
            assertTrue(dexCase[2], ShadowLog.getLogsForTag("hippo_sdk").toString().contains(dexCase[2]));
        }
    }
}
