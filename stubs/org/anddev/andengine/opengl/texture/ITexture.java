/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing; a texture (only its size is kept).
 */
package org.anddev.andengine.opengl.texture;

public interface ITexture {

	public int getWidth();

	public int getHeight();
}
