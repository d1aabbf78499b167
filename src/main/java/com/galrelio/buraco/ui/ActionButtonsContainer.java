/*
 * Keeps an ordered list of buttons and lays them out as a vertical column, running the layout
 * again whenever the stored X or Y changes. Size and visibility calls apply to every button in the
 * list.
 */
package com.galrelio.buraco.ui;

import java.util.ArrayList;

public class ActionButtonsContainer {
    
    private float X = 0, Y = 0;
    private ArrayList<ActionButton> actionButtons = new ArrayList<ActionButton>();
    
    public ActionButtonsContainer() {
        
    }
    
    /**
     * Places the buttons from top to bottom in list order, each one 1.25 times the previous
     * button's scaled height below it. For example, starting at y 100 with buttons 40 high gives
     * 100, 150 and 200.
     */
    public ActionButtonsContainer setPosition(float x, float y) {
        float spaceHeightFactor = .25f;
        for (ActionButton button : actionButtons) {
            button.setPosition(x, y);
            y += button.getHeightScaled() + button.getHeightScaled() * spaceHeightFactor;
        }
        return this;
    }
    
    public ActionButtonsContainer setX(float x) {
        X = x;
        setPosition(X, Y);
        return this;
    }
    
    public ActionButtonsContainer setY(float y) {
        Y = y;
        setPosition(X, Y);
        return this;
    }
    
    public float getX() {
        return X;
    }
    
    public float getY() {
        return Y;
    }
    
    /**
     * Duplicates are ignored, so a button appears at most once in the column.
     */
    public ActionButtonsContainer addButton(ActionButton button) {
        if (!actionButtons.contains(button)) {
            actionButtons.add(button);
        }
        return this;
    }
    
    public boolean removeButton(ActionButton button) {
        return actionButtons.remove(button);
    }
    
    public ArrayList<ActionButton> getButtonList() {
        return actionButtons;
    }
    
    public void clear() {
        actionButtons.clear();
    }
    
    /**
     * Sizes every button's sprite to the given height and width, both multiplied by cardScale.
     */
    public ActionButtonsContainer setButtonSize(float height, float width) {
        for (ActionButton button : actionButtons) {
            button.getSprite().setSize(ActionButton.cardScale * width,ActionButton.cardScale * height);
        }
        return this;
    }
    
    public ActionButtonsContainer setVisible(boolean visible) {
        for (ActionButton button : actionButtons) {
            button.setVisible(visible);
        }
        return this;
    }
    
}
