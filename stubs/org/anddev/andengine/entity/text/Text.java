/*
 * Stand-in for AndEngine (org.anddev.andengine, GLES1 API), which no registry serves: only the
 * members the game calls. It draws nothing; a text in a font. Its size comes from the font's
 * metrics (longest line times the font's character advance, lines times its line height).
 */
package org.anddev.andengine.entity.text;

import org.anddev.andengine.entity.shape.RectangularShape;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.util.HorizontalAlign;

public class Text extends RectangularShape {

	protected final Font mFont;
	protected String mText;

	public Text(final float pX, final float pY, final Font pFont, final String pText) {
		this(pX, pY, pFont, pText, HorizontalAlign.LEFT);
	}

	public Text(final float pX, final float pY, final Font pFont, final String pText, final HorizontalAlign pHorizontalAlign) {
		super(pX, pY, pFont.getStringWidth(longestLine(pText)), pFont.getLineHeight() * lineCount(pText));
		this.mFont = pFont;
		this.mText = pText;
	}

	protected void updateText(final String pText) {
		this.mText = pText;
		this.mBaseWidth = this.mFont.getStringWidth(longestLine(pText));
		this.mBaseHeight = this.mFont.getLineHeight() * lineCount(pText);
		this.setSize(this.mBaseWidth, this.mBaseHeight);
	}

	private static String longestLine(final String pText) {
		String longest = "";
		for (final String line : String.valueOf(pText).split("\n", -1)) {
			if (line.length() > longest.length()) {
				longest = line;
			}
		}
		return longest;
	}

	private static int lineCount(final String pText) {
		return String.valueOf(pText).split("\n", -1).length;
	}
}
