/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing; text alignment.
 */
package org.anddev.andengine.util;

public enum HorizontalAlign {
	LEFT, CENTER
}
