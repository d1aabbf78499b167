package com.galrelio.library.cards.melds;

/**
 * Calls back events from MeldArea.
 */
public interface IMeldAreaSelectCallBack {

    /**
     * Fired when the meld area itself is selected, with no sprite argument.
     */
    void onSelect();
}
