/*
 * Tests SdkConfig's parsing of the res config (ad networks, analytics, alpha flag) and of the ads
 * config (ad units with their platform references and the extra settings). Both parsers run on the
 * one shared SdkConfig instance, so each call builds on what the earlier calls left.
 */
package com.dralelix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dralelix.ads.extra.AdsExtraConfig;

import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkConfigTest {
    /**
     * The singleton keeps its state between calls and tests, which the alpha_user check relies on.
     */
    private final SdkConfig config = SdkConfig.getInstance();

    private void initConfig(String json) throws Exception {
        config.initConfig(new JSONObject(json));
    }

    /**
     * Only enabled ad networks with a platform name are kept. Analytics entries are all kept with
     * their enabled flag and level, and alpha_user keeps its last given value.
     */
    @Test
    public void resConfigKeepsEnabledNamedPlatformsAndTheLastAlphaFlag() throws Exception {
        initConfig("{alpha_user: true, analytics: [{platform: Fire}, {platform: Umeng, enable: false, level: 2}],"
                + " ad_networks: [{platform: GP, key: k1}, {platform: FB, enable: false}, {key: nameless},"
                + " {platform: X, local: false, dex_file: x.dex, dex_md5: abc}]}");
        // FB is disabled and the entry without a platform is dropped. A TreeSet sorts the names,
        // so the order of the map does not matter.
        assertEquals("[GP, X]", new TreeSet<>(config.platforms.keySet()).toString());
        assertEquals("k1", config.platforms.get("GP").key);
        // X was configured with local: false and keeps that flag.
        assertFalse(config.platforms.get("X").local);
        assertTrue(config.analyticsConfigs.get(0).enabled);
        assertFalse(config.analyticsConfigs.get(1).enabled);
        assertEquals(2, config.analyticsConfigs.get(1).level);
        assertTrue(config.alphaUser);

        initConfig("{ad_networks: [{platform: GP}]}");
        assertTrue("a missing alpha_user keeps the earlier value", config.alphaUser);
    }

    /**
     * References are kept only when their platform is configured and they are enabled, ordered by
     * ecpm with the highest first. The extra arrives as a JSON string inside the JSON.
     */
    @Test
    public void adsKeepReferencesToConfiguredPlatformsByEcpmAndReadTheExtra() throws Exception {
        initConfig("{ad_networks: [{platform: GP}, {platform: UT}]}");
        // The extra's key is spelled "expried", and that spelling is what the parser reads.
        config.initAds(new JSONObject("{extra: '{\"serial\": true, \"expried\": 3600, \"timeout\": 9}', ads: ["
                + "{id: a, type: interest, enable: true, reference: ["
                + "  {platform_name: GP, id: low, ecpm: 1.0}, {platform_name: FB, id: fb, ecpm: 9},"
                + "  {platform_name: UT, id: high, ecpm: 1.4}, {platform_name: GP, id: off, ecpm: 8, enable: false},"
                + "  {platform_name: GP, id: none}]},"
                + "{id: b, type: banner, reference: [{platform_name: GP, id: x}]}]}"));

        assertTrue(config.isInited());
        // Ad b, which has no enable key, is not kept.
        assertEquals("[a]", config.hippoAds.keySet().toString());
        StringBuilder ids = new StringBuilder();
        for (SdkConfig.AdReference ref : config.hippoAds.get("a").adIds) {
            ids.append(ref.adId).append(' ');
        }
        // FB is not a configured platform and "off" is disabled, so both go. high (1.4) comes
        // before low (1.0), and "none", which has no ecpm, comes last.
        assertEquals("high low none ", ids.toString());
        assertTrue(AdsExtraConfig.serial);
        assertEquals(3600, AdsExtraConfig.expired);
        assertEquals(9, AdsExtraConfig.timeout);
        // reloadInterval is 35 even though the extra doesn't set it.
        assertEquals(35, AdsExtraConfig.reloadInterval);
    }
}
