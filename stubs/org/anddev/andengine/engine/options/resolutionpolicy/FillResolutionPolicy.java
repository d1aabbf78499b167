/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing; the surface fills its parent.
 */
package org.anddev.andengine.engine.options.resolutionpolicy;

public class FillResolutionPolicy implements IResolutionPolicy {
}
