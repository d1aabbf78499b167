/*
 * A rectangle that holds an optional text legend as a child and keeps it centered inside itself:
 * setLegend attaches the text, and setPosition and setWidth re-center it after the base rectangle
 * changes.
 */
package com.galrelio.library.cards.melds.highlight;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.text.ChangeableText;

public class MeldHighlight extends Rectangle {
	
	private ChangeableText legend;

	public MeldHighlight(float x, float y, float width, float height) {
		super(x, y, width, height);
	}
	
	@Override
	public void setPosition(float x, float y) {
		super.setPosition(x, y);
		updateLegendPosition();
	}
	
	@Override
	public void setRotation(float rotation) {
		super.setRotation(rotation);
	}
	
	@Override
	public void setWidth(float width) {
		super.setWidth(width);
		updateLegendPosition();
	}

	public ChangeableText getLegend() {
		return legend;
	}

	public void setLegend(ChangeableText legend) {
		if (legend != null) {
			this.legend = legend;
			// Scaling and rotation of the legend pivot on its top-left corner.
			this.legend.setScaleCenter(0, 0);
			this.legend.setRotationCenter(0, 0);

			updateLegendPosition();
			
			attachChild(legend);
		}


	}

	// centers the legend within the highlight
	private void updateLegendPosition() {
		if (legend != null) {
			// Coordinates are relative to this rectangle because the legend is its child; for
			// example, width 100 and legend width 40 give x = (100 - 40) * 0.5 = 30.
			this.legend.setPosition(
					(getWidth() - this.legend.getWidth()) * 0.5f,
					(getHeight() - this.legend.getHeight()) * 0.5f);


		}
	}
}
