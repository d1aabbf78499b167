/*
 * Declares one permission name as a string constant inside a nested permission class.
 */
package com.galrelio.buraco;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.lormeren.buracoiap.permission.C2D_MESSAGE";
	}
}
