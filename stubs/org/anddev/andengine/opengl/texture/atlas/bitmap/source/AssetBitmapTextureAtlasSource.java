/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing; a bitmap asset for an atlas (the asset is not read).
 */
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import android.content.Context;

public class AssetBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {

	public AssetBitmapTextureAtlasSource(final Context pContext, final String pAssetPath) {
	}
}
