/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing; a background tiling a bitmap over the given size. Its
 * atlas is made of that size and loaded; no pixel is read.
 */
package org.anddev.andengine.entity.scene.background;

import org.anddev.andengine.opengl.texture.TextureManager;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

public class RepeatingSpriteBackground extends ColorBackground {

	private final BitmapTextureAtlas mBitmapTextureAtlas;

	public RepeatingSpriteBackground(final float pCameraWidth, final float pCameraHeight, final TextureManager pTextureManager, final IBitmapTextureAtlasSource pBitmapTextureAtlasSource) {
		super(0, 0, 0);
		this.mBitmapTextureAtlas = new BitmapTextureAtlas(Math.max(1, (int) pCameraWidth), Math.max(1, (int) pCameraHeight), TextureOptions.DEFAULT);
		this.mBitmapTextureAtlas.addTextureAtlasSource(pBitmapTextureAtlasSource);
		pTextureManager.loadTexture(this.mBitmapTextureAtlas);
	}

	public BitmapTextureAtlas getBitmapTextureAtlas() {
		return this.mBitmapTextureAtlas;
	}
}
