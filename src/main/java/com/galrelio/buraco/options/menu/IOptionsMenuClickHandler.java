package com.galrelio.buraco.options.menu;

public interface IOptionsMenuClickHandler {

    /**
     * Reports to observer of event updating the table
     *
     * @param table table to be chosen
     */
    void onChangeTable(int table);

    /**
     * Reports to observer of event updating the hand speed of play
     *
     * @param onSpeed speed in string format
     */
    void onChangeSpeed(String onSpeed);

    /**
     * Reports to observer of event updating deck of game
     *
     * @param deck deck to be chosen
     */
    void onChangeDeck(int deck);

    /**
     * Reports to observer of event updating the orientation of game
     *
     * @param orientation orientation to be chosen
     */
    void onChangeOrientation(int orientation);

    /**
     * Reports to observer of event surrender
     */
    void onSurrender();
}
