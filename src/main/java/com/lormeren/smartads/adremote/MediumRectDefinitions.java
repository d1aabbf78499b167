package com.lormeren.smartads.adremote;

import com.lormeren.smartads.adremote.data.TagValueData;

import java.util.ArrayList;
import java.util.List;

/**
 * Set of parameters used to define behavior of one single Medium Rectangle
 * banner.
 * 
 */
public class MediumRectDefinitions extends Definitions {

	// display region tags and probability
	private List<TagValueData> tags = new ArrayList<TagValueData>();

	// display probability
	private int displayProbability;

	// determine if this unit / displayRegion is active
	private boolean active;

	/**
	 * Returns medium rectangle tags.
	 * 
	 * @return Banner tags.
	 */
	public List<TagValueData> getTags() {
		// The live list is returned; it is empty unless the source group was active with at least
		// one tag.
		return tags;
	}

	/**
	 * Sets medium rectangle tags.
	 * 
	 * @param tags
	 *            Banner tags.
	 */
	public void setTags(List<TagValueData> tags) {
		// The caller's list is stored by reference, and null replaces the empty default.
		this.tags = tags;
	}

	/**
	 * Returns display probability of current medium rectangle.
	 * 
	 * @return Display probability.
	 */
	public int getDisplayProbability() {
		return displayProbability;
	}

	/**
	 * Sets display probability of current medium rectangle.
	 * 
	 * @param displayProbability
	 *            Display probability.
	 */
	public void setDisplayProbability(int displayProbability) {
		// The value is copied unchanged from the first tag; no range is enforced here.
		this.displayProbability = displayProbability;
	}

	/**
	 * Determines if current medium rectangle is active or not.
	 * 
	 * @return <code>true</code> if this medium rectangle is active,
	 *         <code>false</code> otherwise.
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Sets medium rectangle active or inactive.
	 * 
	 * @param active
	 *            <code>true</code> to client sets active, <code>false</code>
	 *            otherwise.
	 */
	public void setActive(boolean active) {
		// The flag mirrors the source group's active state even when no tags were loaded.
		this.active = active;
	}

}
