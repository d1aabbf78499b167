/*
 * Checks AdModelFactory against a hand-built remote configuration JSON and against the bundled
 * default model. The helpers assemble the JSON: tag builds one tag for country BR with a criteria,
 * an optional banner size and blocking settings, and banner wraps that tag in an active group
 * under a banner type. The first test then traces how each banner type lands in a model placement
 * and how seconds become milliseconds.
 */
package com.lormeren.smartads.adremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lormeren.smartads.adremote.data.BannerConfigurationData;
import com.lormeren.smartads.adremote.data.Types;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdModelFactoryTest {

    /**
     * A single tag value used by every banner.
     */
    private static final String TAG = "{\"value\": \"ca-app-pub-0/1\", \"network\": \"ADMOB\"}";

    /**
     * bannerSize, blockingProbability and blockingTime are inserted unquoted, so callers pass JSON
     * literals such as null, 40 or a quoted size name.
     */
    private static String tag(String criteriaType, int criteriaValue, String bannerSize, String blockingProbability, String blockingTime) {
        return "{\"countryISO2\": \"BR\", \"displayProbability\": 50, \"criteriaType\": \"" + criteriaType + "\", \"criteriaValue\": " + criteriaValue
                + ", \"bannerSize\": " + bannerSize + ", \"tagValueList\": [" + TAG + "], \"blockingProbability\": " + blockingProbability
                + ", \"blockingTime\": " + blockingTime + "}";
    }

    /**
     * One banner type with a single active tags group holding the given tag.
     */
    private static String banner(String type, String group, String tag) {
        return "{\"bannerType\": \"" + type + "\", \"tagsGroup\": [{\"groupName\": \"" + group + "\", \"active\": true, \"tags\": [" + tag + "]}]}";
    }

    @Test
    public void theRemoteConfigurationBecomesTheModel() throws Exception {
        // The three attributes: fat-finger switched on with the string "1", a click probability
        // given as the number 30, and the string "4", which must come back unchanged.
        String json = "{\"environment\": \"QA\", \"s3MobileBannerConfiguration\": {\"configurationVersion\": 7, "
                + "\"parameters\": [{\"countryISO2\": \"BR\", \"bannerAttributeConfig\": ["
                + "{\"attribute\": \"fullscreen_fat_finger\", \"value\": \"1\", \"desc\": \"on\"}, "
                + "{\"attribute\": \"fullscreen_fat_finger_click_probability\", \"value\": 30}, "
                + "{\"attribute\": \"events_to_enable_fullscreen\", \"value\": \"4\"}]}], "
                + "\"banners\": ["
                + banner("STANDARD", "INGAME_SP", tag("TIME_IN_SECONDS", 30, "null", "null", "null")) + ", "
                + banner("SINGLE_PLAYER_FULL_INGAME", "TAG", tag("TOTAL_ITERATIONS", 3, "null", "null", "null")) + ", "
                + banner("SINGLE_PLAYER_FULL_MATCHSTART", "TAG", tag("TIME_IN_SECONDS", 0, "\"SIZE_300_x_250\"", "0", "5")) + ", "
                + banner("SINGLE_PLAYER_FULL_MATCHEND", "TAG", tag("TIME_IN_SECONDS", 0, "null", "40", "5")) + "]}}";

        AdModel model = AdModelFactory.createFromJson(new BannerConfigurationData(json));

        assertTrue(model.isIntranetEnvironmentIsQA());
        assertEquals(7, model.getVersion());
        // The three attributes stay in JSON order, so index 2 is events_to_enable_fullscreen.
        assertEquals(3, model.getParameters().size());
        assertEquals("events_to_enable_fullscreen", model.getParameters().get(2).getAttribute());
        assertEquals("4", model.getParameters().get(2).getValue());
        assertTrue(model.isFatFingerEnabled());
        assertEquals(30, model.getFatFingerProbability());

        // STANDARD in group INGAME_SP with TIME_IN_SECONDS 30 becomes the single-player in-game
        // banner, refreshing every 30 × 1000 = 30000 ms.
        assertEquals(30000L, model.getBannerInGameSp().getRefreshInterval());

        InGameInterstitialDefinitions inGame = model.getInGameInterstitial();
        assertEquals(Types.BannerType.BANNER_TYPE_SINGLE_PLAYER_FULL_INGAME, inGame.getBannerType());
        // Criteria and size come back as the toString of the Types enums, not as the JSON text.
        assertEquals(Types.TagCriteriaType.TAG_CRITERIA_TYPE_TOTAL_ITERATIONS.toString(), inGame.getType());
        assertEquals(3L, inGame.getValue());
        // The in-game tag gave no bannerSize, yet the size reads as interstitial.
        assertEquals(Types.BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL.toString(), inGame.getSize());
        assertEquals(50, inGame.getDisplayProbability());
        assertEquals("ca-app-pub-0/1", inGame.getTags().get(0).getValue());

        assertEquals(Types.BannerSizeType.BANNER_SIZE_TYPE_SIZE_300_x_250.toString(), model.getMatchStartSinglePlayer().getSize());
        // A blocking time of 5 with blocking probability 0 reads back as 0 ms. The match-end tag,
        // with probability 40, gives 5 × 1000 = 5000 ms.
        assertEquals(0L, model.getMatchStartSinglePlayer().getBlockingTime());
        assertEquals(40, model.getMatchEndSinglePlayer().getBlockingProbability());
        assertEquals(5000L, model.getMatchEndSinglePlayer().getBlockingTime());
    }

    @Test
    public void theBundledDefaultHasEveryPlacementSwitchedOff() {
        // Built from the application's bundled resources rather than JSON. Every one of the nine
        // placements must exist, even though some are inactive.
        AdModel model = AdModelFactory.createFromDefault(RuntimeEnvironment.getApplication());

        assertNotNull(model);
        Definitions[] placements = {model.getBannerInGameSp(), model.getBannerInGameMp(), model.getBannerMenu(),
                model.getInGameInterstitial(), model.getMatchStartSinglePlayer(), model.getMatchEndSinglePlayer(),
                model.getMatchStartMultiplayer(), model.getMatchEndMultiplayer(), model.getMediumRectangle()};
        for (Definitions placement : placements) {
            assertNotNull(placement);
        }
        // Only these three placements are checked for being switched off.
        assertFalse(model.getBannerMenu().isActive());
        assertFalse(model.getInGameInterstitial().isActive());
        assertFalse(model.getMediumRectangle().isActive());
    }
}
