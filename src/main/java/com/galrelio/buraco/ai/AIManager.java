/*
 * Drives one computer player through its turn using static state shared by every caller. init
 * wires the table objects and a callback and defaults to the easy bot, setType swaps the bot, and
 * start loads the turn's hand, melds and scoring context before calling the bot's start. The
 * Runnables run a card analysis on playerCards.clone() and then call onProcessEnd, which sets
 * hasProcessed and notifies the callback. getNextAction answers ACTION_WAIT until that flag is
 * set, then asks the bot for a buy, meld or discard decision according to state.
 */
package com.galrelio.buraco.ai;

import com.galrelio.buraco.ai.type.AIEasy;
import com.galrelio.buraco.ai.type.AIHard;
import com.galrelio.buraco.ai.type.AINormal;
import com.galrelio.buraco.ai.type.IAIType;
import com.galrelio.library.cards.Card;
import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.Meld;
import com.galrelio.library.cards.melds.MeldSprite;

import java.util.ArrayList;

public class AIManager {


    /**
     * Turn phase, one of the STATE_ constants. start puts it back to STATE_BUY.
     */
    public static int state = AIManager.STATE_BUY;
    /**
     * Set to true by getNextAction as it hands out the buy decision and moves on to the meld
     * phase.
     */
    public static boolean mustStartProcess;
    /**
     * Set only by onProcessEnd in this code. Until it is true, getNextAction returns ACTION_WAIT.
     */
    public static boolean hasProcessed;

    public static Card card;
    public static Card cardBought;
    public static Meld discardPile;
    public static MeldSprite meld;
    // Cards the bot has chosen to meld (new meld or add to meld)
    public static Deck deck;
    public static ArrayList<MeldSprite> playerTeamMelds;
    public static ArrayList<MeldSprite> rivalTeamMelds;
    public static Deck stock;
    public static Deck playerHandCards;
    public static Deck playerCards;

    public static boolean isDiscardOpen;
    public static boolean canUseAllCards;
    public static boolean playerTeamHasGotPot;
    public static boolean rivalTeamHasGotPot;
    public static boolean areGroupsAllowed;
    public static boolean bothPotAvailable;

    public static int partnerNumCards;
    public static int nextRivalNumCards;
    public static int numPlayers;
    public static int minPointsToMeld;

    /**
     * Values returned by getNextAction. ACTION_WAIT is also its answer before processing ends and
     * for an unknown state.
     */
    public static final int ACTION_WAIT = 0;
    public static final int ACTION_BUY_STOCK = 6;
    public static final int ACTION_BUY_DISCARD = 5;
    public static final int ACTION_BUY_DISCARD_MELD_TOP_CARD = 7;
    public static final int ACTION_CREATE_MELD = 2;
    public static final int ACTION_USED_ALL = 4;
    public static final int ACTION_DISCARD = 1;
    public static final int ACTION_ADD_TO_MELD = 3;

    public static final int STATE_BUY = 1;
    public static final int STATE_MELD = 2;
    public static final int STATE_DISCARD = 3;

    public static IAIProcessFinished callBack;
    public static IAIType AIBot;
    public static int type;

    public static final int TYPE_EASY = 1;
    public static final int TYPE_NORMAL = 2;
    public static final int TYPE_HARD = 3;

    private AIManager(){

    }

    /**
     * Must run before start, getNextAction or any Runnable: start and getNextAction use AIBot, and
     * onProcessEnd calls callBack, both set here.
     */
    public static void init(Meld pDiscardPile, Deck pStock, int pNumPlayers, IAIProcessFinished pCallBack){
        discardPile = pDiscardPile;
        stock = pStock;
        numPlayers = pNumPlayers;
        callBack = pCallBack;
        type = TYPE_EASY;
        AIBot = new AIEasy();
    }

    /**
     * Per-turn setup: sends the phase back to buying and stores the context the bot reads, then
     * calls AIBot.start.
     */
    public static void start(Deck pPlayerCards, ArrayList<MeldSprite> pPlayerTeamMelds, ArrayList<MeldSprite> pRivalTeamMelds,
                             int pMinPointsToMeld, boolean pCanUseAllCards, boolean pPlayerTeamHasGotPot,
                             boolean pRivalTeamHasGotPot, int pPartnerNumCards, int pNextRivalNumCards, boolean pBothPotAvailable){
        state = STATE_BUY;

        playerHandCards = pPlayerCards;
        playerTeamMelds = pPlayerTeamMelds;
        rivalTeamMelds = pRivalTeamMelds;
        minPointsToMeld = pMinPointsToMeld;
        canUseAllCards = pCanUseAllCards;
        playerTeamHasGotPot = pPlayerTeamHasGotPot;
        rivalTeamHasGotPot = pRivalTeamHasGotPot;
        partnerNumCards = pPartnerNumCards;
        nextRivalNumCards = pNextRivalNumCards;
        bothPotAvailable = pBothPotAvailable;

        AIBot.start();
    }

    public static void onProcessEnd(){
        hasProcessed = true;
        callBack.onProcessFinished();
    }

    /**
     * Any id other than TYPE_NORMAL or TYPE_HARD falls back to the easy bot, so type always names
     * the bot that was created.
     */
    public static void setType(int id){
        switch (id) {
            case TYPE_EASY:
                type = TYPE_EASY;
                AIBot = new AIEasy();
                break;
            case TYPE_NORMAL:
                type = TYPE_NORMAL;
                AIBot = new AINormal();
                break;
            case TYPE_HARD:
                type = TYPE_HARD;
                AIBot = new AIHard();
                break;
            default:
                type = TYPE_EASY;
                AIBot = new AIEasy();
                break;
        }
    }

    /**
     * Only the buy phase advances state here, to STATE_MELD. While state stays at meld or discard,
     * each call asks the bot for that decision again.
     */
    public static int getNextAction(){
        if(!hasProcessed){
            return ACTION_WAIT;
        }
        switch (state){
            case STATE_BUY:
                state = STATE_MELD;
                mustStartProcess = true;
                return AIBot.decideBuyFrom();
            case STATE_MELD:
                return AIBot.decideActions();
            case STATE_DISCARD:
                return AIBot.decideDiscard();
            default:
                return ACTION_WAIT;
        }
    }

    //============================================PROCESS======================================================
    public static Runnable process = new Runnable() {
        @Override
        public void run() {
            // Hands the analysis playerCards.clone() and, once it returns, calls onProcessEnd so
            // the next getNextAction stops waiting. Its results land in AIProcess.actionList.
            AIProcess.startProcess(playerCards.clone(), playerTeamMelds);
            onProcessEnd();
        }
    };

    public static Runnable processAllPossibleMelds = new Runnable() {
        @Override
        public void run() {
            // Same sequence as process, but AIActionCreator builds the candidate moves.
            AIActionCreator.INSTANCE.createAllPossibleBotMelds(playerCards.clone(), playerTeamMelds);
            onProcessEnd();
        }
    };

    public static Runnable processAddOneCardToMelds = new Runnable() {
        @Override
        public void run() {
            AIActionCreator.INSTANCE.createBotMeldByAddingOneCardPerTime(playerCards.clone(), playerTeamMelds);
            onProcessEnd();
        }
    };
}
