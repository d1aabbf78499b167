/*
 * Wraps one sprite as an on-screen button. The constructor scales the sprite by the shared
 * cardScale around its top-left corner, attaches it to the shared scene and registers it for
 * touches. The other methods pass visibility, position and height queries through to that sprite.
 */
package com.galrelio.buraco.ui;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;

public class ActionButton {
    
    /**
     * Must be assigned before any ActionButton is built, because the constructor attaches each new
     * sprite to it.
     */
    public static Scene mScene;
    public static float cardScale = 1.0f;
    
    private Sprite button;
    
    public ActionButton(Sprite sprite) {
        button = sprite;
        sprite.setRotationCenter(0, 0);
        sprite.setScaleCenter(0, 0);
        sprite.setScale(cardScale);
        mScene.attachChild(button);
        mScene.registerTouchArea(button);
    }
    
    public void setVisible(boolean visible) {
        if (button != null) {
            button.setVisible(visible);
        }
    }
    
    public void setPosition(float x, float y) {
        if (button != null) {
            button.setPosition(x, y);
        }
    }
    
    public float getHeightScaled() {
        if (button != null) {
            return (button.getHeightScaled());
        } else {
            return 0;
        }
    }
    
    public float getHeight() {
        if (button != null) {
            return (button.getHeight());
        } else {
            return 0;
        }
    }
    
    public Sprite getSprite() {
        return button;
    }
}
