/*
 * Holds up to a fixed number of AIAction references in an array, with numActions counting the
 * filled slots at its front. Entries are appended, removed by identity or from either end with
 * later entries shifted down, and reordered in place by score. get and the removals return null
 * instead of throwing when the index or the list is out of range.
 */
package com.galrelio.buraco.ai;

public class AIActionList {
    public AIAction[] actions;
    public int numActions;

    /**
     * Threshold for add: an action scoring below it is rejected. It starts at 0, so negative
     * scores are refused unless it is lowered.
     */
    public int minScore;
    public int maxActions;

    public AIActionList(int maxNumberActions){
        maxActions = maxNumberActions;
        numActions = 0;
        actions = new AIAction[maxNumberActions];

        minScore = 0;
    }

    public void reset(){
        for (int i = 0; i < maxActions; i++) {
            actions[i] = null;
        }

        numActions = 0;
    }

    /**
     * Returns false and stores nothing when the list is full or the score is under minScore. A
     * null action throws a NullPointerException when its score is read.
     */
    public boolean add(AIAction action) {
        if (numActions >= maxActions) {
            return false;
        }
        if (action.score < minScore) {
            return false;
        }

        actions[numActions] = action;
        numActions++;
        return true;
    }

    /**
     * Matches by reference, not by equality, and removes only the first match. Returns null when
     * the action is absent or the list is empty.
     */
    public AIAction remove(AIAction action) {
        if (numActions <= 0) {
            return null;
        }
        int index = -1;
        for (int i = 0; i < numActions; i++) {
            if (actions[i] == action) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return null;
        }

        AIAction result = actions[index];

        for (int k = index; k < numActions - 1; k++) {
            actions[k] = actions[k + 1];
        }
        // Clears the now-duplicated last slot so no reference lingers past numActions.
        actions[numActions - 1] = null;
        numActions--;

        return result;
    }

    public AIAction get(int index) {
        if ((index < 0) || (index >= numActions)) {
            return null;
        }
        return actions[index];
    }

    public AIAction removeFirst(){
        if (numActions <= 0) {
            return null;
        }
        AIAction result = actions[0];

        for (int i = 0; i < numActions - 1; i++) {
            actions[i] = actions[i + 1];
        }
        actions[numActions - 1] = null;
        numActions--;

        return result;
    }

    public AIAction removeBottom(){
        if (numActions <= 0) {
            return null;
        }
        AIAction result = actions[numActions - 1];

        actions[numActions - 1] = null;
        numActions--;

        return result;
    }

    /**
     * Exchange sort: for each slot i, any later entry beating the best score seen so far is
     * swapped into i, so i ends with the extreme score. Ascending scores 5,3,1 become 3,5,1, then
     * 1,5,3, then 1,3,5. Equal scores keep no guaranteed order.
     */
    public void sort(boolean isAscedent){
        if (numActions <= 1) {
            return;
        }

        int i;
        int j;
        int aux;
        AIAction tempHold;
        if (isAscedent) {
            for (i = 0; i < numActions - 1; i++) {
                aux = actions[i].score;
                for (j = i + 1; j < numActions; j++) {
                    if (actions[j].score < aux) {
                        aux = actions[j].score;
                        tempHold = actions[i];
                        actions[i] = actions[j];
                        actions[j] = tempHold;
                    }
                }
            }
        }
        else {
            for (i = 0; i < numActions - 1; i++) {
                aux = actions[i].score;
                for (j = i + 1; j < numActions; j++) {
                    if (actions[j].score > aux) {
                        aux = actions[j].score;
                        tempHold = actions[i];
                        actions[i] = actions[j];
                        actions[j] = tempHold;
                    }
                }
            }
        }
    }
}
