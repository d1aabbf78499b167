/*
 * Serializable set of resource ids describing one walkthrough page, so it can travel in fragment
 * arguments. Text colour defaults to white and can be changed through the one setter.
 */
package com.galrelio.buraco.walkthrough;

import java.io.Serializable;

public class WalkthroughPage implements Serializable {
    
    private int colorBgResId;
    private int centerIconResId;
    private int defaultTextColorResId;
    private int textTopResId;
    private int textBottomResId;
    /**
     * Stays 0 when the four-argument constructor is used, and the fragment reads 0 as no alert.
     */
    private int textBottomAlertResId;
    
    /**
     * Use this constructor for a page with an extra alert line below the bottom text.
     */
    public WalkthroughPage(int colorBgResId, int centerIconResId, int textTopResId, int textBottomResId,
                           int textBottomAlertResId) {
        this.colorBgResId = colorBgResId;
        this.centerIconResId = centerIconResId;
        this.textTopResId = textTopResId;
        this.textBottomResId = textBottomResId;
        this.textBottomAlertResId = textBottomAlertResId;
        defaultTextColorResId = android.R.color.white;
    }
    
    /**
     * Leaves the alert id at its default of 0.
     */
    public WalkthroughPage(int colorBgResId, int centerIconResId, int textTopResId, int textBottomResId) {
        this.colorBgResId = colorBgResId;
        this.centerIconResId = centerIconResId;
        this.textTopResId = textTopResId;
        this.textBottomResId = textBottomResId;
        defaultTextColorResId = android.R.color.white;
    }
    
    public int getColorBgResId() {
        return colorBgResId;
    }
    
    /**
     * The activity uses this to switch its first page to black text.
     */
    public void setDefaultTextColorResId(int defaultTextColorResId) {
        this.defaultTextColorResId = defaultTextColorResId;
    }
    
    public int getDefaultTextColorResId() {
        return defaultTextColorResId;
    }
    
    public int getCenterIconResId() {
        return centerIconResId;
    }
    
    public int getTextTopResId() {
        return textTopResId;
    }
    
    public int getTextBottomResId() {
        return textBottomResId;
    }
    
    public int getTextBottomAlertResId() {
        return textBottomAlertResId;
    }
}
