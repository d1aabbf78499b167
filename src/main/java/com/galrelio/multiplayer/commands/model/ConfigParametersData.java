/*
 * Serializable holder for one nullable Integer setting, a ping frequency in seconds; the value is
 * stored without a range check.
 */
package com.galrelio.multiplayer.commands.model;

import java.io.Serializable;

public class ConfigParametersData implements Serializable {

	private static final long serialVersionUID = 138328129657018261L;

	private Integer pingFrequencyInSeconds;

	public Integer getPingFrequencyInSeconds() {
		return pingFrequencyInSeconds;
	}

	public void setPingFrequencyInSeconds(Integer pingFrequencyInSeconds) {
		this.pingFrequencyInSeconds = pingFrequencyInSeconds;
	}
}
