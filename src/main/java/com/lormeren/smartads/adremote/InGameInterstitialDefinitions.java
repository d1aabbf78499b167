package com.lormeren.smartads.adremote;

import com.lormeren.smartads.adremote.data.TagValueData;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for the in-game interstitial.
 * 
 */
public class InGameInterstitialDefinitions extends Definitions {

	// criteria type, the name of a TagCriteriaType: time in seconds or total iterations
	private String type;

	// criteria value: seconds between exhibitions or number of events, as the type says
	private long value;

	// banner size, any number represent the width, other values are see in
	// BannerSizeType
	private String size;

	// display region tags and probability
	private List<TagValueData> tags = new ArrayList<TagValueData>();

	// display probability
	private int displayProbability;

	// enable or disable
	private boolean active;

	/**
	 * Returns the criteria type, the name of a {@link com.lormeren.smartads.adremote.data.Types.TagCriteriaType}.
	 * 
	 * @return Criteria type name; null until the factory sets it.
	 */
	public String getType() {
		// Compare this with the TagCriteriaType names before reading getValue, since the value has
		// no meaning on its own.
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns the criteria value: seconds for the time criteria, events for the iterations one.
	 * 
	 * @return Criteria value.
	 */
	public long getValue() {
		// The unit comes from getType. For example, 30 means 30 seconds between exhibitions with
		// the time type, or 30 events with the iterations type.
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}

	/**
	 * Returns banner size of current banner. Any number represent the width,
	 * other values are see in {@link com.lormeren.smartads.adremote.data.Types.BannerSizeType}.
	 * 
	 * @return Banner size of current banner.
	 */
	public String getSize() {
		// This is text because it holds either a width number such as "320" or a BannerSizeType
		// name. Check which one before parsing.
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	/**
	 * Returns display probability of current banner.
	 * 
	 * @return Display probability of current banner.
	 */
	public int getDisplayProbability() {
		return displayProbability;
	}

	public void setDisplayProbability(int displayProbability) {
		this.displayProbability = displayProbability;
	}

	/**
	 * Returns banner tags.
	 * 
	 * @return Banner tags.
	 */
	public List<TagValueData> getTags() {
		// The live list is returned, empty by default.
		return tags;
	}

	public void setTags(List<TagValueData> tags) {
		// This replaces the list reference. A null argument makes getTags return null instead of
		// the empty default.
		this.tags = tags;
	}

	/**
	 * Determine if this feature is enabled or not.
	 * 
	 * @return <code>true</code> if this feature is active, <code>false</code>
	 *         otherwise.
	 */
	public boolean isActive() {
		// It is false by default, so the feature stays off unless the configuration sets it.
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
