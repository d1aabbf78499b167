package com.lormeren.smartads.adremote;

import com.lormeren.smartads.adremote.data.Types;

/**
 * Base class of used definitions for SmartAds purposes.
 * 
 */
abstract public class Definitions {
	/**
	 * Type of this ad.
	 */
	private Types.BannerType bannerType;

	/**
	 * Returns current banner type.
	 * 
	 * @return {@link Types.BannerType} value.
	 */
	public Types.BannerType getBannerType() {
		// This is null until the factory assigns the type that created the object.
		return bannerType;
	}

	/**
	 * Sets current banner type used by this definitions object.
	 * 
	 * @param bannerType
	 *            Banner type.
	 */
	public void setBannerType(Types.BannerType bannerType) {
		this.bannerType = bannerType;
	}

}
