package com.lormeren.smartads.adremote;

import com.lormeren.smartads.adremote.data.TagValueData;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for start and end interstitial.
 * 
 */
public class StartEndInterstitialDefinitions extends Definitions {

	// banner size, any number represent the width, other values are see in
	// BannerSizeType
	private String size;

	// display region tags and probability
	private List<TagValueData> tags = new ArrayList<TagValueData>();

	// display probability
	private int displayProbability;

	// block probability
	private int blockingProbability;

	// blocking time
	private long blockingTime;

	// enable or disable
	private boolean active;

	/**
	 * Returns banner size of current banner. Any number represent the width,
	 * other values are see in {@link BannerSizeType}.
	 * 
	 * @return Banner size of current banner. Any number represent the width,
	 *         other values are see in {@link BannerSizeType}.
	 */
	public String getSize() {
		// This is null when the source group was inactive or had no tags. Otherwise it holds a
		// size enum name, never the NONE value.
		return size;
	}

	/**
	 * Sets banner size of current banner. Any number represent the width, other
	 * values are see in {@link BannerSizeType}.
	 * 
	 * @param size
	 *            Banner size of current banner. Any number represent the width,
	 *            other values are see in {@link BannerSizeType}.
	 */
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

	/**
	 * Sets display probability of current banner.
	 * 
	 * @param displayProbability
	 *            Display probability of current banner.
	 */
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

	/**
	 * Sets banner tags.
	 * 
	 * @param tags
	 *            Banner tags.
	 */
	public void setTags(List<TagValueData> tags) {
		// The caller's list is stored by reference, not copied.
		this.tags = tags;
	}

	/**
	 * Returns probability to block some feature.
	 * 
	 * @return Probability to block some feature.
	 */
	public int getBlockingProbability() {
		// This is always >= 0 when set by the factory, because negative values are clamped to 0.
		return blockingProbability;
	}

	/**
	 * Sets probability to block some feature.
	 * 
	 * @param blockingProbability
	 *            Probability to block some feature.
	 */
	public void setBlockingProbability(int blockingProbability) {
		this.blockingProbability = blockingProbability;
	}

	/**
	 * Return time needed to block feature.
	 * 
	 * @return Time to block feature.
	 */
	public long getBlockingTime() {
		// The value is in milliseconds, and 0 whenever the blocking probability is 0.
		return blockingTime;
	}

	/**
	 * Sets time needed to block feature.
	 * 
	 * @param blockingTime
	 *            Time to block feature.
	 */
	public void setBlockingTime(long blockingTime) {
		this.blockingTime = blockingTime;
	}

	/**
	 * Determine if this feature is enabled or not.
	 * 
	 * @return <code>true</code> if this feature is active, <code>false</code>
	 *         otherwise.
	 */
	public boolean isActive() {
		// The flag can be true while the other fields stay at their defaults if the source group
		// had no tags.
		return active;
	}

	/**
	 * Sets if this feature is enabled.
	 * 
	 * @param active
	 *            <code>true</code> to determine that this feature is enabled,
	 *            <code>false</code> otherwise.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

}
