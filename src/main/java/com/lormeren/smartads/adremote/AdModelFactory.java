/*
 * Builds an AdModel from banner configuration data. createFromDefault picks the phone or tablet
 * raw JSON resource, parses it into BannerConfigurationData and hands that to createFromJson.
 * createFromJson copies the first parameter set's attributes into the model and reads four known
 * keys into typed settings. It then walks the banners and, for each banner type, fills a
 * definitions object from the first tag group and its first tag, turning second counts into
 * milliseconds where it multiplies by 1000. Each case creates a fresh definitions object, so a
 * later banner of the same type replaces an earlier one.
 */
package com.lormeren.smartads.adremote;

import android.content.Context;

import com.lormeren.smartads.AdManager;
import com.lormeren.smartads.adremote.data.BannerConfigurationData;
import com.lormeren.smartads.adremote.data.BannerData;
import com.lormeren.smartads.adremote.data.ParameterAttributeData;
import com.lormeren.smartads.adremote.data.ParameterData;
import com.lormeren.smartads.adremote.data.TagData;
import com.lormeren.smartads.adremote.data.TagsGroupData;
import com.lormeren.smartads.adremote.data.Types;
import com.lormeren.smartads.helper.ScreenMetrics;

import java.util.List;

import org.json.JSONException;

/**
 * Factory for creating a new AdModel object.
 * 
 */
public class AdModelFactory {

	/**
	 * Creates a new AdModel using values from a BannerConfigurationData object
	 * and returns this AdModel.
	 * 
	 * @param jsonData
	 *            BannerConfigurationData object (values retrieved from remote
	 *            configuration file).
	 * @return New AdModel created.
	 */
	public static AdModel createFromJson(BannerConfigurationData jsonData) {
		// Any field not set below keeps whatever value AdModel's constructor gives it.
		AdModel model = new AdModel();

		// The match is exact and case-sensitive, so "qa" or "QA " count as not QA, and a null
		// environment throws NullPointerException.
		model.setIntranetEnvironmentIsQA(jsonData.getEnvironment().equals("QA"));

		// general attributes
		List<ParameterData> parameters = jsonData.getParameters();
		// Only the first ParameterData is read and any further entries are ignored; an empty list
		// leaves the model's parameter list as the constructor made it.
		if (parameters.size() > 0) {
			List<ParameterAttributeData> pAttrList = parameters.get(0).getBannerAttributeConfig();
			// Every attribute is appended to the generic parameter list, including the four keys
			// that are also read into typed fields below.
			for (ParameterAttributeData pAttr : pAttrList) {
				Attribute attr = new Attribute();
				attr.setAttribute(pAttr.getAttribute());
				attr.setValue(pAttr.getValue());
				attr.setDesc(pAttr.getDesc());
				model.getParameters().add(attr);
				// Keys are compared exactly, and unrecognised keys live only in the parameter
				// list. Fat finger is enabled only when the value is exactly "1", so "true" or "2"
				// disable it.
				if (attr.getAttribute().equals("fullscreen_fat_finger")) {
					model.setFatFingerEnabled(attr.getValue().equals("1"));
				} else if (attr.getAttribute().equals("fullscreen_fat_finger_click_probability")) {
					// Integer.valueOf throws NumberFormatException on a value such as "50%" or an
					// empty string, and nothing in this method catches it, so the whole build
					// fails.
					model.setFatFingerProbability(Integer.valueOf(attr.getValue()));
				} else if (attr.getAttribute().equals("waterfall_retry_wifi_interval_sec")) {
					// Stored in seconds as given, unlike the banner refresh interval below, which
					// is converted to milliseconds.
					model.setCascadeRetryInWifiIntervalInSec(Integer.valueOf(attr.getValue()));
				} else if (attr.getAttribute().equals("waterfall_retry_cellular_interval_sec")) {
					// Same parsing rule as the Wi-Fi interval: the value must be a plain integer
					// string.
					model.setCascadeRetryInCellularIntervalInSec(Integer.valueOf(attr.getValue()));					
				}
			}
		}

		// version
		model.setVersion((int) jsonData.getConfigurationVersion());

		// banners and tags
		for (BannerData bannerData : jsonData.getBanners()) {
			// Switching on a null banner type throws NullPointerException; types with no case fall
			// to default and are skipped.
			switch (bannerData.getBannerType()) {
				case BANNER_TYPE_STANDARD:
					// standard banners, one per tags group
					for (TagsGroupData tagGroupData : bannerData.getTagsGroup()) {
						// InGame Single Player
						if (tagGroupData.getGroupName() == Types.TagsGroupType.TAGS_GROUP_TYPE_INGAME_SP) {
							// Groups with any other name are ignored. If two in-game single-player
							// groups appear, the last one processed replaces the earlier
							// definitions.
							model.setBannerInGameSp(new BannerDefinitions());
							model.getBannerInGameSp().setBannerType(Types.BannerType.BANNER_TYPE_STANDARD);
							model.getBannerInGameSp().setActive(tagGroupData.isActive());

							// Only the first tag is used. Its criteria value is multiplied by a
							// long literal, so 30 becomes 30000 ms without int overflow. An
							// inactive or tagless group leaves the refresh interval at 0 and the
							// tags as the empty list BannerDefinitions starts with.
							if (tagGroupData.isActive() && tagGroupData.getTags().size() != 0) {
								// setting refresh interval
								model.getBannerInGameSp().setRefreshInterval(tagGroupData.getTags().get(0).getCriteriaValue() * 1000L);
								// setting tags
								model.getBannerInGameSp().setTags(tagGroupData.getTags().get(0).getTagValueList());
							}
							// InGame Multiplayer
						} else if (tagGroupData.getGroupName() == Types.TagsGroupType.TAGS_GROUP_TYPE_INGAME_MP) {
							model.setBannerInGameMp(new BannerDefinitions());
							model.getBannerInGameMp().setBannerType(Types.BannerType.BANNER_TYPE_STANDARD);
							model.getBannerInGameMp().setActive(tagGroupData.isActive());

							// Same rules as the single-player group: the first tag supplies a
							// refresh interval in milliseconds and the tags.
							if (tagGroupData.isActive() && tagGroupData.getTags().size() != 0) {
								// setting refresh interval
								model.getBannerInGameMp().setRefreshInterval(tagGroupData.getTags().get(0).getCriteriaValue() * 1000L);
								// setting tags
								model.getBannerInGameMp().setTags(tagGroupData.getTags().get(0).getTagValueList());

							}
							// Menu
						} else if (tagGroupData.getGroupName() == Types.TagsGroupType.TAGS_GROUP_TYPE_MENU) {
							model.setBannerMenu(new BannerDefinitions());
							model.getBannerMenu().setBannerType(Types.BannerType.BANNER_TYPE_STANDARD);
							model.getBannerMenu().setActive(tagGroupData.isActive());
							// Same rules again; an inactive menu group still gets a definitions
							// object, marked inactive.
							if (tagGroupData.isActive() && tagGroupData.getTags().size() != 0) {
								// setting refresh interval
								model.getBannerMenu().setRefreshInterval(tagGroupData.getTags().get(0).getCriteriaValue() * 1000L);
								// setting tags
								model.getBannerMenu().setTags(tagGroupData.getTags().get(0).getTagValueList());
							}
						}
					}

					break;

				// Only the first tag group is read; get(0) throws IndexOutOfBoundsException if the
				// banner has no tag groups, and any further groups are ignored.
				case BANNER_TYPE_SINGLE_PLAYER_FULL_INGAME:
					// interstitial
					TagsGroupData igInterstitialTagGroupData = bannerData.getTagsGroup().get(0);
					model.setInGameInterstitial(new InGameInterstitialDefinitions());
					model.getInGameInterstitial().setBannerType(Types.BannerType.BANNER_TYPE_SINGLE_PLAYER_FULL_INGAME);
					model.getInGameInterstitial().setActive(igInterstitialTagGroupData.isActive());

					// Fields stay at their defaults unless the group is active and has at least
					// one tag; only that first tag is read.
					if (igInterstitialTagGroupData.isActive() && igInterstitialTagGroupData.getTags().size() > 0) {
						// The criteria type is stored as the enum's toString form, and the
						// criteria value is copied without unit conversion.
						model.getInGameInterstitial().setType(igInterstitialTagGroupData.getTags().get(0).getCriteriaType().toString());
						model.getInGameInterstitial().setValue(igInterstitialTagGroupData.getTags().get(0).getCriteriaValue());
						// A size of NONE falls back to the INTERSTITIAL size string; any other
						// size is stored as its own string form.
						model.getInGameInterstitial().setSize(
								igInterstitialTagGroupData.getTags().get(0).getBannerSize() != Types.BannerSizeType.BANNER_SIZE_TYPE_NONE ? igInterstitialTagGroupData
										.getTags().get(0).getBannerSize().toString() : Types.BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL.toString());
						model.getInGameInterstitial().setTags(igInterstitialTagGroupData.getTags().get(0).getTagValueList());
						model.getInGameInterstitial().setDisplayProbability(igInterstitialTagGroupData.getTags().get(0).getDisplayProbability());
					}
					// The interstitial object is created and its active flag set even when nothing
					// else is filled in.
					break;

				case BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHSTART:
					// monetization at match start
					TagsGroupData matchStartTagGroupData = bannerData.getTagsGroup().get(0);
					model.setMatchStartSinglePlayer(new StartEndInterstitialDefinitions());
					model.getMatchStartSinglePlayer().setBannerType(Types.BannerType.BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHSTART);
					model.getMatchStartSinglePlayer().setActive(matchStartTagGroupData.isActive());

					// Same guard as the interstitial: these fields are set only for an active
					// group that has at least one tag.
					if (matchStartTagGroupData.isActive() && matchStartTagGroupData.getTags().size() > 0) {
						model.getMatchStartSinglePlayer().setSize(
								matchStartTagGroupData.getTags().get(0).getBannerSize() != Types.BannerSizeType.BANNER_SIZE_TYPE_NONE ? matchStartTagGroupData.getTags()
										.get(0).getBannerSize().toString() : Types.BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL.toString());
						model.getMatchStartSinglePlayer().setTags(matchStartTagGroupData.getTags().get(0).getTagValueList());
						model.getMatchStartSinglePlayer().setDisplayProbability(matchStartTagGroupData.getTags().get(0).getDisplayProbability());
						// Negative blocking probabilities are clamped to 0, so -5 is stored as 0
						// and 20 as 20.
						model.getMatchStartSinglePlayer().setBlockingProbability(
								matchStartTagGroupData.getTags().get(0).getBlockingProbability() > 0 ? matchStartTagGroupData.getTags().get(0)
										.getBlockingProbability() : 0);
						// Blocking time is kept only when the probability is positive: probability
						// 20 with time 5 gives 5000 ms, while probability 0 gives 0 whatever the
						// time.
						model.getMatchStartSinglePlayer().setBlockingTime(
								matchStartTagGroupData.getTags().get(0).getBlockingProbability() > 0 ? matchStartTagGroupData.getTags().get(0)
										.getBlockingTime() * 1000L : 0L);
					}

					break;

				// Same reading rules as the single-player match start, stored in the match-end
				// slot.
				case BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHEND:
					// monetization at match end
					TagsGroupData matchEndTagGroupData = bannerData.getTagsGroup().get(0);
					model.setMatchEndSinglePlayer(new StartEndInterstitialDefinitions());
					model.getMatchEndSinglePlayer().setBannerType(Types.BannerType.BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHEND);
					model.getMatchEndSinglePlayer().setActive(matchEndTagGroupData.isActive());

					if (matchEndTagGroupData.isActive() && matchEndTagGroupData.getTags().size() > 0) {
						model.getMatchEndSinglePlayer().setSize(
								matchEndTagGroupData.getTags().get(0).getBannerSize() != Types.BannerSizeType.BANNER_SIZE_TYPE_NONE ? matchEndTagGroupData.getTags().get(0)
										.getBannerSize().toString() : Types.BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL.toString());
						model.getMatchEndSinglePlayer().setTags(matchEndTagGroupData.getTags().get(0).getTagValueList());
						model.getMatchEndSinglePlayer().setDisplayProbability(matchEndTagGroupData.getTags().get(0).getDisplayProbability());
						model.getMatchEndSinglePlayer().setBlockingProbability(
								matchEndTagGroupData.getTags().get(0).getBlockingProbability() > 0 ? matchEndTagGroupData.getTags().get(0)
										.getBlockingProbability() : 0);
						model.getMatchEndSinglePlayer().setBlockingTime(
								matchEndTagGroupData.getTags().get(0).getBlockingProbability() > 0 ? matchEndTagGroupData.getTags().get(0)
										.getBlockingTime() * 1000L : 0L);
					}

					break;

				// Same reading rules as the single-player match start, stored in the multiplayer
				// slot.
				case BANNER_TYPE_MULTI_PLAYER_FULL_MATCHSTART:
					// monetization at match start
					TagsGroupData mpMatchStartTagGroupData = bannerData.getTagsGroup().get(0);
					model.setMatchStartMultiplayer(new StartEndInterstitialDefinitions());
					model.getMatchStartMultiplayer().setBannerType(Types.BannerType.BANNER_TYPE_MULTI_PLAYER_FULL_MATCHSTART);
					model.getMatchStartMultiplayer().setActive(mpMatchStartTagGroupData.isActive());

					if (mpMatchStartTagGroupData.isActive() && mpMatchStartTagGroupData.getTags().size() > 0) {
						model.getMatchStartMultiplayer().setSize(
								mpMatchStartTagGroupData.getTags().get(0).getBannerSize() != Types.BannerSizeType.BANNER_SIZE_TYPE_NONE ? mpMatchStartTagGroupData
										.getTags().get(0).getBannerSize().toString() : Types.BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL.toString());
						model.getMatchStartMultiplayer().setTags(mpMatchStartTagGroupData.getTags().get(0).getTagValueList());
						model.getMatchStartMultiplayer().setDisplayProbability(mpMatchStartTagGroupData.getTags().get(0).getDisplayProbability());
						model.getMatchStartMultiplayer().setBlockingProbability(
								mpMatchStartTagGroupData.getTags().get(0).getBlockingProbability() > 0 ? mpMatchStartTagGroupData.getTags().get(0)
										.getBlockingProbability() : 0);
						model.getMatchStartMultiplayer().setBlockingTime(
								mpMatchStartTagGroupData.getTags().get(0).getBlockingProbability() > 0 ? mpMatchStartTagGroupData.getTags().get(0)
										.getBlockingTime() * 1000L : 0L);
					}

					break;

				// Same reading rules as the single-player match end, stored in the multiplayer
				// slot.
				case BANNER_TYPE_MULTI_PLAYER_FULL_MATCHEND:
					// monetization at match end
					TagsGroupData mpMatchEndTagGroupData = bannerData.getTagsGroup().get(0);
					model.setMatchEndMultiplayer(new StartEndInterstitialDefinitions());
					model.getMatchEndMultiplayer().setBannerType(Types.BannerType.BANNER_TYPE_MULTI_PLAYER_FULL_MATCHEND);
					model.getMatchEndMultiplayer().setActive(mpMatchEndTagGroupData.isActive());

					if (mpMatchEndTagGroupData.isActive() && mpMatchEndTagGroupData.getTags().size() > 0) {
						model.getMatchEndMultiplayer().setSize(
								mpMatchEndTagGroupData.getTags().get(0).getBannerSize() != Types.BannerSizeType.BANNER_SIZE_TYPE_NONE ? mpMatchEndTagGroupData.getTags()
										.get(0).getBannerSize().toString() : Types.BannerSizeType.BANNER_SIZE_TYPE_INTERSTITIAL.toString());
						model.getMatchEndMultiplayer().setTags(mpMatchEndTagGroupData.getTags().get(0).getTagValueList());
						model.getMatchEndMultiplayer().setDisplayProbability(mpMatchEndTagGroupData.getTags().get(0).getDisplayProbability());
						model.getMatchEndMultiplayer().setBlockingProbability(
								mpMatchEndTagGroupData.getTags().get(0).getBlockingProbability() > 0 ? mpMatchEndTagGroupData.getTags().get(0)
										.getBlockingProbability() : 0);
						model.getMatchEndMultiplayer().setBlockingTime(
								mpMatchEndTagGroupData.getTags().get(0).getBlockingProbability() > 0 ? mpMatchEndTagGroupData.getTags().get(0)
										.getBlockingTime() * 1000L : 0L);
					}

					break;

					case BANNER_TYPE_MEDIUM_RECTANGLE:
						// get(0) throws IndexOutOfBoundsException when the banner has no tag
						// groups.
						TagsGroupData tagGroupData = bannerData.getTagsGroup().get(0);
						model.setMediumRectangle(new MediumRectDefinitions());
						model.getMediumRectangle().setBannerType(Types.BannerType.BANNER_TYPE_MEDIUM_RECTANGLE);
						model.getMediumRectangle().setActive(tagGroupData.isActive());
						// A medium rectangle carries only tags and a display probability: no size,
						// refresh interval or blocking settings.
						if (tagGroupData.isActive() && tagGroupData.getTags().size() > 0) {
							model.getMediumRectangle().setTags(tagGroupData.getTags().get(0).getTagValueList());
							model.getMediumRectangle().setDisplayProbability(tagGroupData.getTags().get(0).getDisplayProbability());
						}
						
						break;

					// Any other banner type adds nothing to the model.
					default:
						break;
			}
		}

		// Returned even when there are no banners, in which case only the parameters, environment
		// and version are set.
		return model;
	}
	
	
	/**
	 * Return the AdModel instance created using VALUES based on default
	 * configurations, files <code>smart_ads_%screenSize%.json</code>.
	 * 
	 * @param appCtx
	 *            Application context.
	 * @return AdModel instance based on default values.
	 */
	public static AdModel createFromDefault(Context appCtx) {
		// retrieve the model with default values
		String filename = "smart_ads_phone";
		// The screen class decides which bundled file is read; there is no fallback from tablet to
		// phone.
		if (ScreenMetrics.isTablet(appCtx)) {
			filename = "smart_ads_tablet";
		}
		// getIdentifier returns 0 when no raw resource of that name exists in this package, for
		// example a tablet build without smart_ads_tablet.
		int resourceId = appCtx.getResources().getIdentifier(filename, "raw", appCtx.getPackageName());
		if (resourceId == 0) {
			throw new RuntimeException(String.format("Missing %s json file. (raw)", filename));
		}

		// A null result from readRawTextFile is treated as a missing resource.
		String jsonPhoneStr = AdManager.readRawTextFile(appCtx, resourceId);
		if (jsonPhoneStr == null) {
			throw new RuntimeException("Missing SmartAds json resource. (MUST be named smart_ads_phone and smart_ads_tablet");
		}
		try {
			// Only JSONException from parsing is caught here; exceptions thrown inside
			// createFromJson, such as NumberFormatException, reach the caller.
			return AdModelFactory.createFromJson(new BannerConfigurationData(jsonPhoneStr));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a parse error, so callers must handle a null model.
		return null;
	}

}
