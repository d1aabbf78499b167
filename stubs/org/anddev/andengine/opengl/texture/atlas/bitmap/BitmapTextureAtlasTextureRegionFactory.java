/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing; places an asset on an atlas and returns its region. The
 * asset is not read: the region spans the atlas from the given position to its right and bottom
 * edges.
 */
package org.anddev.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;

import org.anddev.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class BitmapTextureAtlasTextureRegionFactory {

	public static TextureRegion createFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas, final Context pContext, final String pAssetPath, final int pTexturePositionX, final int pTexturePositionY) {
		pBitmapTextureAtlas.addTextureAtlasSource(new AssetBitmapTextureAtlasSource(pContext, pAssetPath));
		// Atlas 512 wide at x 500 gives width 12, not the asset's width.
		final int width = Math.max(1, pBitmapTextureAtlas.getWidth() - pTexturePositionX);
		final int height = Math.max(1, pBitmapTextureAtlas.getHeight() - pTexturePositionY);
		return new TextureRegion(pTexturePositionX, pTexturePositionY, width, height);
	}
}
