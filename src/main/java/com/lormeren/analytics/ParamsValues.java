/*
 * String values for analytics parameters, grouped into nested classes, each holding the choices
 * for one parameter.
 */
package com.lormeren.analytics;

public class ParamsValues {

    public static class Login {

        public static final String facebook = "facebook";
        public static final String google = "google";
        public static final String guest = "guest";
    }

    public static class ViewItemList {
        public static final String COINS = "coins";
        public static final String GEMS = "gems";
    }

    public static class RewardVideoWatched {
        public static final String STOP = "stop";
        public static final String SUCCESS = "success";
        public static final String FAILED = "failed";
    }

    /**
     * Two kinds of constant share this class: STATE_ values name the request or response phase,
     * and STEP_ values name the step.
     */
    public static class MatchMakingError {
        public static final String STATE_PLAY_REQUEST = "state_play_request";
        public static final String STATE_PLAY_RESPONSE = "state_play_response";

        public static final String STEP_MATCH_START = "step_match_start";
        public static final String STEP_CREATE_ROOM = "step_create_room";
    }
}
