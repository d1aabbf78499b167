/*
 * A static registry that creates highlight rectangles, puts them on the scene through
 * CardSpriteManager, and tracks them in a shared list so they can be raised, removed one at a
 * time, or cleared together. Each new legend is built with the font stored by setTextFont when
 * getNewHighlight runs.
 */
package com.galrelio.library.cards.melds.highlight;

import com.galrelio.library.cards.manager.CardSpriteManager;
import com.galrelio.library.cards.melds.MeldsOnTable;

import java.util.ArrayList;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.font.Font;

public class MeldHighlightManager {
    
    private static Font textFont;
    // list of highlights in use
    public static ArrayList<Rectangle> highlights = new ArrayList<Rectangle>();

    private MeldHighlightManager() { }
    
    public static void reset() {
        // Takes every tracked highlight off the scene first, then empties the list.
        int numHighlights = highlights.size();
        for (int i = 0; i < numHighlights; i++) {
            CardSpriteManager.removeEntity(highlights.get(i));
        }
        highlights.clear();
    }
    
    public static MeldHighlight getNewHighlight() {
        // It starts at 1x1 at the origin, so callers must position and size it afterwards.
        MeldHighlight highlight = new MeldHighlight(0, 0, 1, 1);
        
        highlight.setScaleCenter(0, 0);
        highlight.setRotationCenter(0, 0);
        highlight.setColor(1, 1, 1, 0.5f);

        // The legend starts with the clean-meld text and has room for at most 6 characters.
        highlight.setLegend(new ChangeableText(0, 0, textFont , MeldsOnTable.cleanLegend, 6));

        // Each highlight is added under a new level index, one higher than the last one used.
        CardSpriteManager.levelIndex++;
        CardSpriteManager.addEntity(highlight, CardSpriteManager.levelIndex);
        highlights.add(highlight);

        return highlight;
    }
    
    public static void removeHighlight(MeldHighlight highlight) {
        
        if (highlight == null) {
            return;
        }
        
        highlights.remove(highlight);
        CardSpriteManager.removeEntity(highlight);
    }
    
    public static void setTop(MeldHighlight highlight) {
        if (highlight == null) {
            return;
        }
        
        // Only highlights still held in this registry are raised; any other highlight is ignored.
        if (highlights.indexOf(highlight) < 0) {
            return;
        }

        CardSpriteManager.setTop(highlight);
    }

    public static Font getTextFont() {
        return textFont;
    }

    public static void setTextFont(Font textFont) {
        MeldHighlightManager.textFont = textFont;
    }


}
