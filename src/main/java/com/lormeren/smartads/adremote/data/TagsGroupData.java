/*
 * Parses one named group of tags from JSON: the group type, an active flag and the tags, each
 * built by TagData in array order. A null or empty object leaves the name null, active false and
 * the tag list empty.
 */
package com.lormeren.smartads.adremote.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsGroupData {
    private Types.TagsGroupType groupName;
    private boolean active;
    private List<TagData> tags = new ArrayList<TagData>();

    public TagsGroupData(JSONObject dictionary) throws JSONException {
        JSONArray params;
        JSONObject obj;

        if(dictionary != null && dictionary.length() > 0) {
            // "MENU" maps to TAGS_GROUP_TYPE_MENU, and a name outside the enum throws
            // IllegalArgumentException.
            groupName = Types.TagsGroupType.valueOf("TAGS_GROUP_TYPE_" + dictionary.getString("groupName"));
            // org.json's getBoolean also accepts the strings "true" and "false"; any other value
            // throws JSONException.
            active = dictionary.getBoolean("active");
            params = dictionary.getJSONArray("tags");
            for (int i = 0; i < params.length(); i++) {
                obj = params.getJSONObject(i);
                tags.add(new TagData(obj));
            }

        }
    }

    public List<TagData> getTags() {
        return tags;
    }

    public void setTags(List<TagData> tags) {
        this.tags = tags;
    }

    public Types.TagsGroupType getGroupName() {
        return groupName;
    }

    public void setGroupName(Types.TagsGroupType groupName) {
        this.groupName = groupName;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
