/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing; a font of a size. Its metrics come from the size (line
 * height 1.25 x size, character advance 0.6 x size); no glyph is rendered.
 */
package org.anddev.andengine.opengl.font;

public class Font {

	private final float mSize;

	Font(final float pSize) {
		this.mSize = pSize;
	}

	/**
	 * Size 20 gives line height 25 and "abc" 36 wide; AndEngine measures the typeface's glyphs.
	 */
	public int getLineHeight() {
		return (int) Math.ceil(this.mSize * 1.25f);
	}

	public int getStringWidth(final String pText) {
		return (int) Math.ceil(pText.length() * this.mSize * 0.6f);
	}
}
