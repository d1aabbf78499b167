package com.lormeren.analytics.firebase;

/**
 * This class is used to store all params that will be send with the Firebase's Events. Looking only
 * to the names of entities, we can understands the parameters associated with them.
 */
public class ParamsKeys {

    public static class Login {
        /**
         * Keys all carry the param_ prefix; a name shared across classes must keep one string so
         * reports merge it.
         */
        public static final String TYPE = "param_type";
    }

    public static class MatchStart {
        public static final String GAME_MODE = "param_game_mode";
        public static final String MATCH_TYPE = "param_match_type";
    }

    public static class MatchWin extends MatchStart {
        public static final String PLAYER_SCORE = "param_player_score";
        public static final String OPPONENT_SCORE = "param_opponent_score";
    }

    /**
     * Adds no keys; it exists so call sites can name the loss event while reusing the MatchWin and
     * MatchStart keys.
     */
    public static class MatchLoss extends MatchWin {}

    /**
     * Also adds nothing; FirebaseEventSender reads tie keys through MatchLoss, which resolves to
     * the same strings.
     */
    public static class MatchTie extends MatchWin {}

    public static class RewardVideoWatched {
        public static final String RESULT = "param_result";
    }

    public static class MatchMaking {
        /**
         * Same string as MatchStart.GAME_MODE, kept apart so matchmaking events do not depend on
         * the match classes.
         */
        public static final String GAME_MODE = "param_game_mode";
        public static final String ERROR_STATE = "param_error_state";
        public static final String ERROR_STEP = "param_error_step";
    }

    public static class TableFriends {
        public static final String NUMBER_OF_PLAYERS = "param_number_of_players";
        public static final String MATCH_TYPE = "param_match_type";
    }
}
