package com.lormeren.smartads.adremote;

/**
 * One general parameter of the remote configuration (an entry of "bannerAttributeConfig"): a name,
 * its value as text and a description.
 * 
 */
public class Attribute {

	// parameter name, e.g. fullscreen_fat_finger
	private String attribute;

	// parameter value, always kept as text
	private String value;

	// description of the parameter
	private String desc;

	/**
	 * The name is the key of the parameter. Its value stays text of any type, so a numeric one
	 * must be parsed by its reader.
	 */
	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
