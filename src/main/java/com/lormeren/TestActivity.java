/*
 * Developer screen that opens the end-of-round reward screens with fixed, hand-set scores, so each
 * result can be checked without playing a match. Each public showDialog handler builds an
 * EndRoundObject holding a game mode, a player score and a rival score. It then passes the object
 * to one of two private launchers, which put it into an Intent extra for EndGameRewardActivity or
 * FriendsEndGameRewardActivity. The Mp and Friends handlers share the three mode 2 builders and
 * differ only in the screen they open.
 */
package com.lormeren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galrelio.buraco.R;
import com.galrelio.buraco.endgame.EndGameRewardActivity;
import com.galrelio.buraco.endgame.FriendsEndGameRewardActivity;
import com.galrelio.buraco.endgame.model.EndRoundObject;
import com.galrelio.menu.BaseMenuActivity;

public class TestActivity extends Activity {

    /**
     * Opens this screen with an explicit Intent; the given menu activity serves as the Context.
     */
    public static void start(BaseMenuActivity baseMenuActivity) {
        baseMenuActivity.startActivity(new Intent(baseMenuActivity, TestActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Activity requires super.onCreate to run before the layout is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }

    /**
     * Handlers take a View so Android can bind them from a layout's android:onClick attribute;
     * here mode 1 with 100 against 90 gives the player a lead of 10.
     */
    public void showDialogSpWin(View view) {
        EndRoundObject endRoundObject = new EndRoundObject();
        endRoundObject.setGameMode(1);
        endRoundObject.setPlayerPoints(100);
        endRoundObject.setRivalPoints(90);
        startEndRound(endRoundObject);
    }

    public void showDialogSpTie(View view) {
        EndRoundObject endRoundObject = new EndRoundObject();
        endRoundObject.setGameMode(1);
        endRoundObject.setPlayerPoints(100);
        endRoundObject.setRivalPoints(100);
        startEndRound(endRoundObject);
    }

    public void showDialogSpLose(View view) {
        EndRoundObject endRoundObject = new EndRoundObject();
        endRoundObject.setGameMode(1);
        endRoundObject.setPlayerPoints(90);
        endRoundObject.setRivalPoints(100);
        startEndRound(endRoundObject);
    }

    /**
     * The extra holds the object's toString() text, not the object, under the key "EndRoundObject"
     * (the class's simple name). The receiving screen must read that exact key, and renaming the
     * class changes the key.
     */
    private void startEndRound(EndRoundObject endRoundObject) {
        Intent intent = new Intent(this, EndGameRewardActivity.class);
        intent.putExtra(EndRoundObject.class.getSimpleName(), endRoundObject.toString());
        startActivity(intent);
    }

    private void startFriendsEndRound(EndRoundObject endRoundObject) {
        Intent intent = new Intent(this, FriendsEndGameRewardActivity.class);
        intent.putExtra(EndRoundObject.class.getSimpleName(), endRoundObject.toString());
        startActivity(intent);
    }

    /**
     * Mode 2 objects come from the shared builders below, so the Mp and Friends handlers always
     * send identical scores.
     */
    public void showDialogMpWin(View view) {
        startEndRound(getMultiplayerWinObject());
    }

    public void showDialogMpTie(View view) {
        startEndRound(getMultiplayerTieObject());
    }

    public void showDialogMpLose(View view) {
        startEndRound(getMultiplayerLoseObject());
    }

    public void showDialogFriendsWin(View view) {
        startFriendsEndRound(getMultiplayerWinObject());
    }

    public void showDialogFriendsTie(View view) {
        startFriendsEndRound(getMultiplayerTieObject());
    }

    public void showDialogFriendsLose(View view) {
        startFriendsEndRound(getMultiplayerLoseObject());
    }

    private EndRoundObject getMultiplayerWinObject() {
        EndRoundObject endRoundObject = new EndRoundObject();
        endRoundObject.setGameMode(2);
        endRoundObject.setPlayerPoints(100);
        endRoundObject.setRivalPoints(90);
        return endRoundObject;
    }

    private EndRoundObject getMultiplayerTieObject() {
        EndRoundObject endRoundObject = new EndRoundObject();
        endRoundObject.setGameMode(2);
        endRoundObject.setPlayerPoints(100);
        endRoundObject.setRivalPoints(100);
        return endRoundObject;
    }

    private EndRoundObject getMultiplayerLoseObject() {
        EndRoundObject endRoundObject = new EndRoundObject();
        endRoundObject.setGameMode(2);
        endRoundObject.setPlayerPoints(90);
        endRoundObject.setRivalPoints(100);
        return endRoundObject;
    }
}
