package com.lormeren.social.android;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Supplies the social features with the screen they run on: its name, a context and the root view
 * that their dialogs are added to.
 */
public interface ContextLoader {

    String getActivityName();

    /**
     * Read anew whenever a dialog or network check needs a context.
     */
    Context loadContext();

    /**
     * Invitation dialogs are added to this view.
     */
    ViewGroup loadRootView();
}
