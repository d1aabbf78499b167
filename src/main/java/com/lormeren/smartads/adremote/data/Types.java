/*
 * Defines the enumerations that the parsers map JSON names onto by adding a fixed prefix. Each
 * constant's name must therefore equal that prefix plus the text sent in the configuration, and
 * renaming a constant changes which JSON values parse.
 */
package com.lormeren.smartads.adremote.data;

public class Types {
    public enum NetworkType {
        NETWORK_TYPE_NONE,
        NETWORK_TYPE_ADX,
        NETWORK_TYPE_ADMOB
    }

    /**
     * TagData falls back to BANNER_SIZE_TYPE_NONE when the size text is "null". The SIZE_
     * constants need JSON values such as "SIZE_300_x_250", with a lowercase x.
     */
    public enum BannerSizeType {
        BANNER_SIZE_TYPE_NONE,
        BANNER_SIZE_TYPE_INTERSTITIAL,
        BANNER_SIZE_TYPE_SIZE_300_x_250,
        BANNER_SIZE_TYPE_SIZE_300_x_250_STRETCHED
    }

    public enum TagCriteriaType {
        TAG_CRITERIA_TYPE_NONE,
        TAG_CRITERIA_TYPE_TIME_IN_SECONDS,
        TAG_CRITERIA_TYPE_TOTAL_ITERATIONS
    }

    public enum TagsGroupType {
        TAGS_GROUP_TYPE_TAG,
        TAGS_GROUP_TYPE_MENU,
        TAGS_GROUP_TYPE_INGAME_SP,
        TAGS_GROUP_TYPE_INGAME_MP
    }

    public enum BannerType {
        BANNER_TYPE_NONE,
        BANNER_TYPE_STANDARD,
        BANNER_TYPE_SINGLE_PLAYER_FULL_INGAME,
        BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHSTART,
        BANNER_TYPE_SINGLE_PLAYER_FULL_MATCHEND,
        BANNER_TYPE_MULTI_PLAYER_FULL_MATCHSTART,
        BANNER_TYPE_MULTI_PLAYER_FULL_MATCHEND,
        BANNER_TYPE_MEDIUM_RECTANGLE,
        BANNER_TYPE_FULL_CUSTOM
    }


}
