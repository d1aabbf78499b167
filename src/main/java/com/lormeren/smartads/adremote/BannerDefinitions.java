package com.lormeren.smartads.adremote;

import com.lormeren.smartads.adremote.data.TagValueData;

import java.util.ArrayList;
import java.util.List;

/**
 * Set of parameters used to define behavior of one single banner.
 * 
 */
public class BannerDefinitions extends Definitions {

	// refresh banner interval
	private long refreshInterval;

	// display region tags and probability
	private List<TagValueData> tags = new ArrayList<TagValueData>();
	
	// determine if this unit / displayRegion is active
	private boolean active;

	/**
	 * Returns banner tags.
	 * 
	 * @return Banner tags.
	 */
	public List<TagValueData> getTags() {
		// The live list is returned, so callers' changes alter this definition.
		return tags;
	}

	/**
	 * Sets banner tags.
	 * 
	 * @param tags
	 *            Banner tags.
	 */
	public void setTags(List<TagValueData> tags) {
		// The caller's list is stored by reference; null is accepted and replaces the empty
		// default.
		this.tags = tags;
	}

	/**
	 * Returns refresh interval of current banner.
	 * 
	 * @return Refresh intervel.
	 */
	public long getRefreshInterval() {
		return refreshInterval;
	}

	/**
	 * Sets refresh interval of current banner.
	 * 
	 * @param refreshInterval
	 *            Refresh intervel.
	 */
	public void setRefreshInterval(long refreshInterval) {
		// The value is in milliseconds; the factory multiplies seconds by 1000.
		this.refreshInterval = refreshInterval;
	}

	/**
	 * Determines if current banner is active or not.
	 * 
	 * @return <code>true</code> if this banner is active, <code>false</code>
	 *         otherwise.
	 */
	public boolean isActive() {
		// This is independent of the tags: an active banner may still have no tags when its group
		// had none.
		return active;
	}

	/**
	 * Sets banner active or inactive.
	 * 
	 * @param active
	 *            <code>true</code> to client sets active, <code>false</code>
	 *            otherwise.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

}
