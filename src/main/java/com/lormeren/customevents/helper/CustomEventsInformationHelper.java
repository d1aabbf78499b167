/*
 * Supplies the library name that the controllers use as their logger tag; instance() creates the
 * single instance lazily on its first call.
 */
package com.lormeren.customevents.helper;

public class CustomEventsInformationHelper {

	private static CustomEventsInformationHelper instance;
	
	public static CustomEventsInformationHelper instance() {
		if (instance == null) {
			instance = new CustomEventsInformationHelper();
		}
		return instance;
	}
	
	public static String getLibName() {
		return "com.lormeren.customevents";
	}
	
	public static String getLibVersion() {
		return "1.0.4";
	}
}
