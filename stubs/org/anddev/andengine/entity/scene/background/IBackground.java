/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing; the scene's background (kept, not drawn).
 */
package org.anddev.andengine.entity.scene.background;

public interface IBackground {
}
