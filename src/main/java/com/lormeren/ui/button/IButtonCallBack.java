package com.lormeren.ui.button;

/**
 * Interface for creating callback.
 */
public interface IButtonCallBack {
    /**
     * Called on the touch thread with no arguments; the button that fired is not passed.
     */
    void onClick();
}
