/*
 * Builds one banner entry from JSON: its type and a list of tag groups, each parsed by
 * TagsGroupData in array order. A null or empty object leaves the type null and the group list
 * empty.
 */
package com.lormeren.smartads.adremote.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerData {
    private Types.BannerType bannerType;
    private List<TagsGroupData> tagsGroup = new ArrayList<TagsGroupData>();

    public BannerData(JSONObject dictionary) throws JSONException {
        JSONArray params;
        JSONObject obj;

        if(dictionary != null && dictionary.length() > 0) {
            // The JSON name gets the enum prefix, so "STANDARD" maps to BANNER_TYPE_STANDARD. A
            // name with no matching constant makes Enum.valueOf throw IllegalArgumentException,
            // which is unchecked and not covered by the JSONException clause.
            bannerType = Types.BannerType.valueOf("BANNER_TYPE_" + dictionary.getString("bannerType"));

            params = dictionary.getJSONArray("tagsGroup");
            for (int i=0; i < params.length(); i++) {
                obj = params.getJSONObject(i);
                tagsGroup.add(new TagsGroupData(obj));
            }
        }
    }

    public Types.BannerType getBannerType() {
        return bannerType;
    }

    public void setBannerType(Types.BannerType bannerType) {
        this.bannerType = bannerType;
    }

    public List<TagsGroupData> getTagsGroup() {
        return tagsGroup;
    }

    public void setTagsGroup(List<TagsGroupData> tagsGroup) {
        this.tagsGroup = tagsGroup;
    }
}
