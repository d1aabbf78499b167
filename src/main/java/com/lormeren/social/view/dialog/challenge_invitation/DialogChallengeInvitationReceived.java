/*
 * Invitation dialog built from a ContextLoader's context and root view that adds the message line.
 * That line holds the challenger's name, shortened to the first word plus an initial, and the game
 * label, formatted into a string resource.
 */
package com.lormeren.social.view.dialog.challenge_invitation;

import android.widget.TextView;

import com.lormeren.social.R;
import com.lormeren.social.android.ContextLoader;
import com.lormeren.social.challenge.ChallengeBundle;
import com.lormeren.social.model.MatchChallenge;
import com.lormeren.social.view.dialog.IDialogActions;

import java.util.Locale;

public class DialogChallengeInvitationReceived extends DialogChallengeInvitation{

    public DialogChallengeInvitationReceived(ContextLoader pContextLoader,MatchChallenge pmatchChallenge, ChallengeBundle challengeBundle, IDialogActions pDialogActions) {
        super(pContextLoader.loadContext(),pContextLoader.loadRootView(),pmatchChallenge,challengeBundle, pDialogActions);
    }

    @Override
    protected void buildView(){
        super.buildView();

        String friendName = matchChallenge.getChallenger().getName();
        // Keeps the name up to the first space plus one letter and a dot, but only when at least
        // two characters follow that space. "Abc Defg" has its space at 3 and length 8, and 3 < 6,
        // so it becomes "Abc D."; for "Abc D", 3 < 3 is false, so it stays whole.
        if(friendName.contains(" ")){
            int spaceIndex = friendName.indexOf(' ');

            if (spaceIndex != -1 && spaceIndex < friendName.length() - 2) {
                friendName = friendName.substring(0, spaceIndex+2) + ".";
            }
        }

        TextView dialogMessage = (TextView) dialog.findViewById(R.id.textViewMessage);
        String message = context.getString(R.string.gs_dialog_challenge_invitation_message);
        String gameName = matchChallenge.getGameType().getGameTypeLabel();

        // The resource must take two arguments, the name and then the game label; formatting uses
        // the default locale.
        dialogMessage.setText(String.format(Locale.getDefault(), message, friendName, gameName));
    }
    
}
