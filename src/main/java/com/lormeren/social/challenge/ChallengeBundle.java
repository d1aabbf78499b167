package com.lormeren.social.challenge;

/**
 * What a game adds to a challenge invitation it shows: extra information for the dialog's bottom
 * panel.
 */
public abstract class ChallengeBundle {

    /**
     * The broker passes null to the dialog when the builder was given no bundle.
     */
    public abstract String getExtraInfo();
}
