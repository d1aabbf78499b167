/*
 * Builds the computer player's candidate melding moves as AIAction entries in the shared
 * actionList. startProcess splits the hand by suit, copying wild-rank cards into every suit. It
 * then tries to extend each existing team meld, to form new sequences per suit and to form groups
 * of equal rank from the whole hand. Every candidate is checked by resetting and refilling the
 * shared MeldsOnTable.meldBase, so these steps must not interleave with other users of it. Each
 * startProcess call discards the previous results.
 */
package com.galrelio.buraco.ai;

import com.galrelio.library.cards.Deck;
import com.galrelio.library.cards.melds.Meld;
import com.galrelio.library.cards.melds.MeldSprite;
import com.galrelio.library.cards.melds.MeldsOnTable;

import java.util.ArrayList;

public class AIProcess {



    //a mettre l'action intelligente avec le plus haut score en premier
    public static AIActionList actionList = new AIActionList(100);
    /**
     * Per-suit work decks, indexed by suit value. startProcess resets all five before filing the
     * hand into them.
     */
    private static Deck[] separatedCards = new Deck[]{new Deck(), new Deck(), new Deck(), new Deck(), new Deck()};

    private AIProcess(){

    }

    public static void startProcess(Deck pCards, ArrayList<MeldSprite> pMelds){
        actionList.reset();

        for (int i = 0; i <= 4; i++) {
            separatedCards[i].reset();
        }

        // This ordering of the hand also sets the order of the suit decks filled below and of the
        // group scan.
        pCards.sortByValue(false);

        pCards.startLoop();
        while(pCards.next()){
            // A wild card can stand in for any suit, so it goes into all four suit decks instead
            // of its own.
            if(MeldsOnTable.meldBase.wildRanks.contains(pCards.card.rank)){
                for (int j = 1; j <= 4; j++) {
                    separatedCards[j].addBottom(pCards.card);
                }
            }
            else{
                separatedCards[pCards.card.suit].addBottom(pCards.card);
            }
        }

        int numMelds = pMelds.size();
        for (int n = 0; n < numMelds; n++) {
            // A meld with a main suit is offered only that suit's cards plus wilds; a meld with
            // mainSuit 0 is offered the whole hand. Each call receives a clone because
            // processAddToMeld removes the cards it uses.
            if(pMelds.get(n).meld.mainSuit != 0){
                processAddToMeld(separatedCards[pMelds.get(n).meld.mainSuit].clone(),  pMelds.get(n));
            }
            else{
                processAddToMeld(pCards.clone(),  pMelds.get(n));
            }
        }

        //considerar ordenar pCards por PIOR DESCARTE, e filtrando por isto
        for (int j = 1; j <= 4; j++) {
            // The suit decks are passed as they are: processNewSequence only reads them and builds
            // its own working decks.
            processNewSequence(separatedCards[j]);
        }

        //considerar ordenar pCards por PIOR DESCARTE, e filtrando por isto
        processNewGroup(pCards);

        // Descending by score. The sort does not keep tied actions in insertion order.
        actionList.sort(false);
    }

    /**
     * Greedy extension of one table meld. Each pass takes the first card in pCards that the meld
     * copy accepts, moves it into cardAux and records an action holding every card taken so far.
     * The scan then restarts because pCards has just changed, and it ends after a pass in which no
     * card fits. E.g. if the meld accepts an 8 and then a 9, two actions are recorded, {8} and
     * {8,9}. Only the clone receives cards, so the table meld is left as it was.
     */
    public static void processAddToMeld(Deck pCards, MeldSprite pMeld) {
        if(pCards.numCards <= 0){
            return;
        }

        Meld refreshedMeld = pMeld.meld.clone();
        Deck cardAux = new Deck();

        boolean canAdd = true;
        while (canAdd) {
            canAdd = false;

            pCards.startLoop();
            while (pCards.next()) {
                if (refreshedMeld.add(pCards.card)) {
                    canAdd = true;

                    cardAux.addBottom(pCards.remove(pCards.card));
                    // Each action copies cardAux itself, and gets its own copy of the meld as it
                    // stands after this card.
                    AIAction newAction = new AIAction(cardAux, pMeld, refreshedMeld.clone());
                    actionList.add(newAction);
                    break;
                }
            }
        }
    }

    //pCards: sequence or mix
    public static void processNewSequence(Deck pCards) {
        // Fewer than three cards, wilds included, cannot make a sequence.
        if(pCards.numCards < 3){
            return;
        }

        // Runs recorded here are later varied by swapping wilds, and only the first 30 are kept.
        // actionList itself silently drops actions past its capacity of 100 or below its minScore.
        AIActionList prioritizeds = new AIActionList(30);

        Deck seqCards = new Deck();

        Deck cardsSortedAux = new Deck();

        Deck wilds = new Deck();

        pCards.startLoop();
        while(pCards.next()){
            // Wilds are kept apart so that each run can use at most one of them, at a point where
            // a natural card does not fit.
            if(MeldsOnTable.meldBase.wildRanks.contains(pCards.card.rank)){
                wilds.addBottom(pCards.card);
            }
            else{
                cardsSortedAux.addBottom(pCards.card);
            }
        }

        int id;

        // Removes duplicate cards of the same suit and rank so each appears once in the runs. id
        // counts the cards visited so far, so positions from id onward are the ones after the
        // current card. j walks down from the end, so removals never shift a position still to be
        // checked, and the last card, with nothing after it, ends the scan.
        cardsSortedAux.startLoop();
        id = 0;
        while(cardsSortedAux.next()){
            id++;
            if(id >= cardsSortedAux.numCards){
                break;
            }
            for (int j = cardsSortedAux.numCards - 1; j >= id; j--) {
                if(cardsSortedAux.card.suit == cardsSortedAux.get(j).suit){
                    if(cardsSortedAux.card.rank == cardsSortedAux.get(j).rank){
                        cardsSortedAux.remove(j);
                    }
                }
            }
        }
        cardsSortedAux.sortByValueSuit(true);

        int l;
        int numCardAux;
        boolean canUseWild;
        final int numSeq = cardsSortedAux.numCards;
        // Each start position a grows one run: cards a, a+1, ... are appended while the whole run
        // still passes meldBase.add. Every valid run of three or more becomes an action, so one
        // start can yield several nested actions. get returning null past the end stops the run.
        for (int a = 0; a < numSeq; a++) {
            
            seqCards.reset();
            seqCards.addBottom(cardsSortedAux.get(a));

            numCardAux = 1;
            canUseWild = true;
            boolean stop = false;

            while (!stop) {
                l = a + numCardAux;
                if(cardsSortedAux.get(l) == null){
                    stop = true;
                }
                else{
                    seqCards.addBottom(cardsSortedAux.get(l));

                    MeldsOnTable.meldBase.reset();
                    if(MeldsOnTable.meldBase.add(seqCards)){
                        if(seqCards.numCards >= 3){
                            // seqCards keeps growing; each action of this run copies it as it
                            // stands.
                            AIAction newAction = new AIAction(seqCards, MeldsOnTable.meldBase.clone());
                            prioritizeds.add(newAction);
                            actionList.add(newAction);
                        }
                    }
                    else if(wilds.numCards > 0 && canUseWild){
                        seqCards.addBottom(wilds.getTop());

                        MeldsOnTable.meldBase.reset();
                        if(MeldsOnTable.meldBase.add(seqCards)){
                            canUseWild = false;
                            if(seqCards.numCards >= 3){
                                AIAction newAction = new AIAction(seqCards, MeldsOnTable.meldBase.clone());
                                prioritizeds.add(newAction);
                                actionList.add(newAction);
                            }
                        }
                        else{
                            stop = true;
                        }
                    }
                    else{
                        stop = true;
                    }
                    numCardAux++;
                }
            }
        }

        // In each recorded run containing the top wild, that wild is replaced in place by each
        // other wild in turn and the result is checked again. A run is thus offered with every
        // wild the hand holds.
        if(wilds.numCards > 1){
            Deck seqCardsAux;
            int index;
            for (int b = 0; b < prioritizeds.numActions; b++) {
                index = prioritizeds.actions[b].cards.indexOf(wilds.getTop());
                if(index >= 0){
                    seqCardsAux = new Deck();
                    for (int c = 1; c < wilds.numCards; c++) {
                        seqCardsAux.reset();
                        seqCardsAux.join(prioritizeds.actions[b].cards);
                        seqCardsAux.replace(wilds.get(c), index);

                        MeldsOnTable.meldBase.reset();
                        if(MeldsOnTable.meldBase.add(seqCardsAux)){
                            AIAction newAction = new AIAction(seqCardsAux, MeldsOnTable.meldBase.clone());
                            actionList.add(newAction);
                        }
                    }
                }
            }
        }
    }

    /**
     * Forms groups of equal rank from the whole hand. Each cursor card collects every later card
     * of its rank, and those cards are removed from cardsSortedAux so each rank is grouped once.
     * Three or more naturals give a natural group and, if a wild exists, the same group plus the
     * top wild. Fewer naturals give a group only when one wild brings it to three, a pair plus the
     * wild. E.g. three 9s and a wild record {9,9,9} and {9,9,9,W}.
     */
    public static void processNewGroup(Deck pCards) {
        AIActionList actionsPrioritized = new AIActionList(30);

        Deck groupCards = new Deck();

        Deck cardsSortedAux = new Deck();

        Deck wilds = new Deck();

        Deck groupCardsAux;

        pCards.startLoop();
        while(pCards.next()){
            if(MeldsOnTable.meldBase.wildRanks.contains(pCards.card.rank)){
                wilds.addBottom(pCards.card);
            }
            else{
                cardsSortedAux.addBottom(pCards.card);
            }
        }

        int id;

        cardsSortedAux.startLoop();
        id = 0;
        while(cardsSortedAux.next()){
            id++;
            if(id >= cardsSortedAux.numCards){
                break;
            }
            groupCards.reset();

            groupCards.addBottom(cardsSortedAux.card);
            // Walking j downward keeps the lower, unvisited positions in place while matches are
            // removed.
            for (int j = cardsSortedAux.numCards - 1; j >= id; j--) {
                if(cardsSortedAux.card.rank == cardsSortedAux.get(j).rank){
                    groupCards.addBottom(cardsSortedAux.remove(j));
                }
            }

            if(groupCards.numCards >= 3){
                MeldsOnTable.meldBase.reset();
                if(MeldsOnTable.meldBase.add(groupCards)){
                    AIAction newAction = new AIAction(groupCards, MeldsOnTable.meldBase.clone());
                    actionsPrioritized.add(newAction);
                    actionList.add(newAction);
                }
                if(wilds.numCards > 0){
                    groupCards.addBottom(wilds.getTop());

                    MeldsOnTable.meldBase.reset();
                    if(MeldsOnTable.meldBase.add(groupCards)){
                        AIAction newAction = new AIAction(groupCards, MeldsOnTable.meldBase.clone());
                        actionsPrioritized.add(newAction);
                        actionList.add(newAction);
                    }
                }
            }
            else if(wilds.numCards > 0){
                groupCards.addBottom(wilds.getTop());
                if(groupCards.numCards >= 3){
                    MeldsOnTable.meldBase.reset();
                    if(MeldsOnTable.meldBase.add(groupCards)){
                        AIAction newAction = new AIAction(groupCards, MeldsOnTable.meldBase.clone());
                        actionsPrioritized.add(newAction);
                        actionList.add(newAction);
                    }
                }
            }
        }

        // variants of each group with the top wild swapped for each other wild
        int index;
        if(wilds.numCards > 1){
            for (int b = 0; b < actionsPrioritized.numActions; b++) {
                index = actionsPrioritized.actions[b].cards.indexOf(wilds.getTop());
                if(index >= 0){
                    groupCardsAux = new Deck();
                    for (int c = 1; c < wilds.numCards; c++) {
                        groupCardsAux.reset();
                        groupCardsAux.join(actionsPrioritized.actions[b].cards);
                        groupCardsAux.replace(wilds.get(c), index);
                        // Unlike the sequence variants, these are not checked against meldBase and
                        // carry no meld.
                        AIAction newAction = new AIAction(groupCardsAux, null);
                        actionList.add(newAction);
                    }
                }
            }
        }
    }
}
